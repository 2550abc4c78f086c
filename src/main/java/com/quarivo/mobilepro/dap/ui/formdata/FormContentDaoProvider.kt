/*
 * Resolves FormContentDao from the Koin scope of the stored ComponentCallbacks whenever invoked,
 * acting as a lazy producer.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import android.content.ComponentCallbacks
import app.form.FormContentDao
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class FormContentDaoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> Any? {
    override fun invoke(): Any? {
        // Each call repeats the lookup rather than holding a result.
        return callbacks.getKoinScope().get(FormContentDao::class, qualifier, parameters)
    }
}
