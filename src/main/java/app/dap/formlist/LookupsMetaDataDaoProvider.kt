/*
 * Gets LookupsMetaDataDao from Koin's root scope when invoked. Koin must be running at that moment
 * because the container is read through the component.
 */
package app.dap.formlist

import app.form.LookupsMetaDataDao
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LookupsMetaDataDaoProvider(
    private val koin: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> LookupsMetaDataDao {
    override fun invoke(): LookupsMetaDataDao =
        koin.getKoin().scopeRegistry.rootScope.get(LookupsMetaDataDao::class, qualifier, parameters)
}
