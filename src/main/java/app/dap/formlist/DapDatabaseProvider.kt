/*
 * Gets the DapDatabase from Koin's root scope when invoked. Whether the result is shared or new
 * follows the Koin definition for that type.
 */
package app.dap.formlist

import com.quarivo.mobilepro.dap.store.DapDatabase
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DapDatabaseProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> DapDatabase {
    override fun invoke(): DapDatabase =
        koin.getKoin().scopeRegistry.rootScope.get(DapDatabase::class, qualifier, parameters)
}
