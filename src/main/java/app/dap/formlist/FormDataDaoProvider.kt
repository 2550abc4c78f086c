/*
 * Gets FormDataDao from Koin's root scope when invoked. Each call goes through Koin again, so this
 * provider holds no instance of its own.
 */
package app.dap.formlist

import app.form.FormDataDao
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FormDataDaoProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> FormDataDao {
    override fun invoke(): FormDataDao =
        koin.getKoin().scopeRegistry.rootScope.get(FormDataDao::class, qualifier, parameters)
}
