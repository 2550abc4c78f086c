/*
 * Resolves FormDataDao from Koin on each invoke, using the qualifier and parameters captured at
 * construction; passing it as a function lets the lookup wait until the object is actually needed.
 */
package com.quarivo.mobilepro.dap

import app.form.FormDataDao
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class DapSyncServiceFactory (
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null) : Function0<FormDataDao?> {
    override fun invoke(): FormDataDao? {
        return with(koinComponent){
            koinComponent.getKoin().scopeRegistry
                .rootScope.get(
                    FormDataDao::class,
                    qualifier,
                    parameters
                );
        }
    }
}
