/*
 * Provides DapSummaryService on demand. The Koin container is read through the component at invoke
 * time, so Koin must already be running when this is called.
 */
package app.dap.formlist

import com.quarivo.mobilepro.dap.DapSummaryService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DapServiceProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> DapSummaryService {
    override fun invoke(): DapSummaryService =
        koin.getKoin().scopeRegistry.rootScope.get(DapSummaryService::class, qualifier, parameters)
}
