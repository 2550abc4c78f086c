/*
 * Resolves a FormSpecificLookupDao from the Koin root scope each time it is invoked, passing the
 * stored qualifier and parameter supplier, and narrows the declared Any? result to that concrete
 * type.
 */
package com.quarivo.mobilepro.dap

import app.form.FormSpecificLookupDao
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FormSpecificLookupDaoProvider(
    private val koinComponent: KoinComponent, // Capture the KoinComponent
    private val qualifier: Qualifier?,
    private val parameters: () -> ParametersHolder
) : Function0<Any?> {
    override fun invoke(): FormSpecificLookupDao {
        // Resolve from the root scope of the Koin instance
        return koinComponent.getKoin().scopeRegistry.rootScope.get(FormSpecificLookupDao::class, qualifier, parameters)
    }
}
