/*
 * Supplies FormDao lazily: each invoke resolves it from Koin's root scope with the stored
 * qualifier and parameter factory.
 */
package app.dap.formlist

import app.form.FormDao
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FormDaoProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> FormDao {
    override fun invoke(): FormDao =
        koin.getKoin().scopeRegistry.rootScope.get(FormDao::class, qualifier, parameters)
}
