/*
 * Provides a LanguageEntity by asking Koin's root scope when invoked. Whether callers share one
 * instance depends on how LanguageEntity is defined in Koin.
 */
package app.dap.formlist

import com.quarivo.mobilepro.data.common.LanguageEntity
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LanguageEntityProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> LanguageEntity {
    override fun invoke(): LanguageEntity =
        koin.getKoin().scopeRegistry.rootScope.get(LanguageEntity::class, qualifier, parameters)
}
