/*
 * A second provider of DapObservableFacade. It resolves one from Koin's root scope on every
 * invoke, using its own stored qualifier and parameter factory.
 */
package app.dap.formlist

import com.quarivo.mobilepro.dap.DapObservableFacade
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DapDataSourceSecondProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> DapObservableFacade {
    override fun invoke(): DapObservableFacade =
        koin.getKoin().scopeRegistry.rootScope.get(DapObservableFacade::class, qualifier, parameters)
}
