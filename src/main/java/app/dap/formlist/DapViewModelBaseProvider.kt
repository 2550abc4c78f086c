/*
 * Resolves a DapViewModelBase from Koin's root scope when invoked. The optional parameter factory
 * is handed to Koin, which runs it during that lookup.
 */
package app.dap.formlist

import com.quarivo.mobilepro.dap.DapViewModelBase
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DapViewModelBaseProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> DapViewModelBase {
    override fun invoke(): DapViewModelBase =
        koin.getKoin().scopeRegistry.rootScope.get(DapViewModelBase::class, qualifier, parameters)
}
