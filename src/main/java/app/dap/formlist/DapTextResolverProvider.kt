/*
 * Fetches a DapTextResolver from Koin's root scope each time it is invoked. The qualifier and
 * parameter factory given at construction are forwarded as they are.
 */
package app.dap.formlist

import com.quarivo.mobilepro.dap.DapTextResolver
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DapTextResolverProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> DapTextResolver {
    override fun invoke(): DapTextResolver =
        koin.getKoin().scopeRegistry.rootScope.get(DapTextResolver::class, qualifier, parameters)
}
