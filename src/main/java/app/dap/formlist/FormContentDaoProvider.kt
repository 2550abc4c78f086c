/*
 * Turns a root-scope Koin lookup of FormContentDao into a function, so callers can defer resolving
 * it until invoke runs.
 */
package app.dap.formlist

import app.form.FormContentDao
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FormContentDaoProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> FormContentDao {
    override fun invoke(): FormContentDao =
        koin.getKoin().scopeRegistry.rootScope.get(FormContentDao::class, qualifier, parameters)
}
