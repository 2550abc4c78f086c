/*
 * Defers resolution of FormDao to invoke time, where it looks the type up in Koin's root scope
 * using the qualifier and parameters given at construction.
 */
package com.quarivo.mobilepro.dap

import app.form.FormDao
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class DapFormDataServiceFactory (
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null) : Function0<FormDao?> {
    override fun invoke(): FormDao? {
        return with(koinComponent){
            koinComponent.getKoin().scopeRegistry
                .rootScope.get(
                    FormDao::class,
                    qualifier,
                    parameters
                );
        }
    }
}
