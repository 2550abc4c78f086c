/*
 * Resolves a FormStore from Koin's root scope on every call, passing the optional qualifier and
 * parameters along. Because it implements Function0, callers can hold it as a plain function and
 * resolve only when needed.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import com.quarivo.mobilepro.dap.store.FormStore
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class FormStoreProvider(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<FormStore> {
    override fun invoke(): FormStore {
        return thisInject.getKoin().scopeRegistry.rootScope
            .get(FormStore::class, qualifier, parameters)
    }
}
