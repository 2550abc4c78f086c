/*
 * Provides FormContentDao through a stored lookup rather than direct injection: each call to
 * invoke asks Koin for that type using the optional qualifier and parameters fixed when this
 * object was built.
 */
package com.quarivo.mobilepro.dap

import app.form.FormContentDao
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class DapFormsServiceFactory (
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null) : Function0<FormContentDao?> {
    override fun invoke(): FormContentDao? {
        return with(koinComponent){
            koinComponent.getKoin().scopeRegistry
                .rootScope.get(
                    FormContentDao::class,
                    qualifier,
                    parameters
                );
        }
    }
}
