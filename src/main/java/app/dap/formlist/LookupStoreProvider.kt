/*
 * Resolves a DapApiService, not a store type, from Koin's root scope on each invoke, forwarding
 * the optional qualifier and parameters.
 */
package app.dap.formlist

import com.quarivo.mobilepro.dap.DapApiService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LookupStoreProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> DapApiService {
    override fun invoke(): DapApiService =
        koin.getKoin().scopeRegistry.rootScope.get(DapApiService::class, qualifier, parameters)
}
