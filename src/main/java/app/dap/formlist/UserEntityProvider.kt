/*
 * Fetches a UserEntity from Koin's root scope on each invoke. Whether it is shared or freshly
 * built follows that type's Koin definition.
 */
package app.dap.formlist

import com.quarivo.mobilepro.data.common.UserEntity
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class UserEntityProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> UserEntity {
    override fun invoke(): UserEntity =
        koin.getKoin().scopeRegistry.rootScope.get(UserEntity::class, qualifier, parameters)
}
