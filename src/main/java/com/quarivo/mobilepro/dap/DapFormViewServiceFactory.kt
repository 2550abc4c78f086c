/*
 * Resolves FormViewDao lazily: the object holds only the Koin component, qualifier and parameters,
 * and each invoke performs a fresh root-scope lookup with them.
 */
package com.quarivo.mobilepro.dap

import app.form.FormViewDao
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class DapFormViewServiceFactory (
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null) : Function0<FormViewDao?> {
    override fun invoke(): FormViewDao? {
        return with(koinComponent){
            koinComponent.getKoin().scopeRegistry
                .rootScope.get(
                    FormViewDao::class,
                    qualifier,
                    parameters
                );
        }
    }
}
