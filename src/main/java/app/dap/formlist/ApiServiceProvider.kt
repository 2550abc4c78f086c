/*
 * Defers getting an ApiService until it is called: each invoke asks Koin's root scope for one,
 * passing the optional qualifier and parameter factory as given.
 */
package app.dap.formlist

import api.ApiService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ApiServiceProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ApiService {
    override fun invoke(): ApiService =
        koin.getKoin().scopeRegistry.rootScope.get(ApiService::class, qualifier, parameters)
}
