/*
 * Resolves a FormStore from Koin's root scope whenever it is invoked. The optional qualifier and
 * parameter factory are passed through as given.
 */
package app.dap.formlist

import com.quarivo.mobilepro.dap.store.FormStore
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class StoreProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> FormStore {
    override fun invoke(): FormStore =
        koin.getKoin().scopeRegistry.rootScope.get(FormStore::class, qualifier, parameters)
}
