/*
 * Lets callers get CoreService lazily as a plain function. Every invoke resolves it again from
 * Koin's root scope with the stored qualifier and parameters.
 */
package app.dap.formlist

import app.core.CoreService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CoreServiceProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> CoreService {
    override fun invoke(): CoreService =
        koin.getKoin().scopeRegistry.rootScope.get(CoreService::class, qualifier, parameters)
}
