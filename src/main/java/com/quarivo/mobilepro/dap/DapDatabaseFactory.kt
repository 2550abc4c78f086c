/*
 * Gives the DapDatabase from Koin as a no-argument function; each invoke repeats the lookup with
 * the stored qualifier and parameters, so whether the same instance comes back depends on its Koin
 * definition.
 */
package com.quarivo.mobilepro.dap

import com.quarivo.mobilepro.dap.store.DapDatabase
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class DapDatabaseFactory (
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null) : Function0<DapDatabase?> {
    override fun invoke(): DapDatabase? {
        return with(koinComponent){
            koinComponent.getKoin().scopeRegistry
                .rootScope.get(
                    DapDatabase::class,
                    qualifier,
                    parameters
                );
        }
    }
}
