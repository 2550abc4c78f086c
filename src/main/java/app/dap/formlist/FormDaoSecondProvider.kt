/*
 * Another FormDao provider. It looks the DAO up in Koin's root scope on every invoke, using
 * whatever qualifier and parameters it was given.
 */
package app.dap.formlist

import app.form.FormDao
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FormDaoSecondProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> FormDao {
    override fun invoke(): FormDao =
        koin.getKoin().scopeRegistry.rootScope.get(FormDao::class, qualifier, parameters)
}
