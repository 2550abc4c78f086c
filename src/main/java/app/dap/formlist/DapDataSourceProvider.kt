/*
 * Resolves a DapObservableFacade from Koin's root scope on each invoke. A null qualifier or null
 * parameter factory is passed to Koin unchanged as null.
 */
package app.dap.formlist

import com.quarivo.mobilepro.dap.DapObservableFacade
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DapDataSourceProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> DapObservableFacade {
    override fun invoke(): DapObservableFacade =
        koin.getKoin().scopeRegistry.rootScope.get(DapObservableFacade::class, qualifier, parameters)
}
