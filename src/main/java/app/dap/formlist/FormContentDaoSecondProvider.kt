/*
 * A second provider of FormContentDao. It resolves one from Koin's root scope on each invoke,
 * using its own qualifier and parameter factory.
 */
package app.dap.formlist

import app.form.FormContentDao
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FormContentDaoSecondProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> FormContentDao {
    override fun invoke(): FormContentDao =
        koin.getKoin().scopeRegistry.rootScope.get(FormContentDao::class, qualifier, parameters)
}
