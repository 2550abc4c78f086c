/*
 * Resolves a LookupDao from Koin's root scope on every call, with the optional qualifier and
 * parameters. As a Function0, callers can hold it as a plain function and resolve on demand.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import app.form.LookupDao
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class LookupDaoProvider(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
): Function0<LookupDao> {
    override fun invoke(): LookupDao {
        return thisInject.getKoin().scopeRegistry.rootScope.get(LookupDao::class, qualifier, parameters)
    }
}
