/*
 * Resolves a LocationEntity from Koin's root scope every time it is invoked. The qualifier and
 * parameter factory are forwarded unchanged from construction.
 */
package app.dap.formlist

import com.quarivo.mobilepro.data.common.LocationEntity
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LocationEntityProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> LocationEntity {
    override fun invoke(): LocationEntity =
        koin.getKoin().scopeRegistry.rootScope.get(LocationEntity::class, qualifier, parameters)
}
