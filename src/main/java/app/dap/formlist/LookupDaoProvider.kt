/*
 * Supplies LookupDao on demand. Each invoke resolves it from Koin's root scope with the stored
 * qualifier and parameter factory.
 */
package app.dap.formlist

import app.form.LookupDao
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LookupDaoProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> LookupDao {
    override fun invoke(): LookupDao =
        koin.getKoin().scopeRegistry.rootScope.get(LookupDao::class, qualifier, parameters)
}
