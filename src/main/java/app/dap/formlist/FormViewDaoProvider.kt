/*
 * Resolves a FormViewDao from Koin's root scope on each invoke. The optional qualifier selects
 * among definitions of that type, and a null qualifier is passed to Koin unchanged.
 */
package app.dap.formlist

import app.form.FormViewDao
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FormViewDaoProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> FormViewDao {
    override fun invoke(): FormViewDao =
        koin.getKoin().scopeRegistry.rootScope.get(FormViewDao::class, qualifier, parameters)
}
