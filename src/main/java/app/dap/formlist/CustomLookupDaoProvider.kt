/*
 * Wraps a Koin root-scope lookup of CustomLookupDao in a function object. The DAO is resolved only
 * when invoke runs, using the stored qualifier and parameters.
 */
package app.dap.formlist

import app.form.CustomLookupDao
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CustomLookupDaoProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> CustomLookupDao {
    override fun invoke(): CustomLookupDao =
        koin.getKoin().scopeRegistry.rootScope.get(CustomLookupDao::class, qualifier, parameters)
}
