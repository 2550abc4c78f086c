/*
 * Provides OutboxBatchSync inside this module only. Each invoke resolves it from Koin's root scope
 * using the stored qualifier and parameter factory.
 */
package app.dap.formlist

import app.form.OutboxBatchSync
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class OutboxBatchSyncProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> OutboxBatchSync {
    override fun invoke(): OutboxBatchSync =
        koin.getKoin().scopeRegistry.rootScope.get(OutboxBatchSync::class, qualifier, parameters)
}
