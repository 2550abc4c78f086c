/*
 * Resolves a Gson instance from Koin each time it is invoked, forwarding the qualifier and
 * parameters held since construction; leaving both null selects the unqualified definition with no
 * parameters.
 */
package com.quarivo.mobilepro.dap

import com.google.gson.Gson
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class DapLookupServiceFactory (
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null) : Function0<Gson?> {
    override fun invoke(): Gson? {
        return with(koinComponent){
            koinComponent.getKoin().scopeRegistry
                .rootScope.get(
                    Gson::class,
                    qualifier,
                    parameters
                );
        }
    }
}
