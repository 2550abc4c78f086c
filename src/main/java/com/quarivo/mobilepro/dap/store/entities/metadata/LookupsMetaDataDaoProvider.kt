/*
 * Resolves LookupsMetaDataDao from Koin's root scope on each invocation, so a holder of a plain
 * function gets the DAO lazily.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import app.form.LookupsMetaDataDao
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LookupsMetaDataDaoProvider (private val koinComponent: KoinComponent,private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) :
    Function0<Any?>{
    override fun invoke(): Any {
        // Koin's get throws if no definition matches this class and qualifier; the result is
        // declared non-null.
        return koinComponent.getKoin().scopeRegistry.rootScope.get(clazz = LookupsMetaDataDao::class, qualifier = qualifier, parameters = parameters)
    }
}
