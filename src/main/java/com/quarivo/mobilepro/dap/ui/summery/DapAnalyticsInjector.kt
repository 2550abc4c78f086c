/*
 * Wraps a Koin lookup in a no-argument function, so a DapAnalytics instance is fetched from the
 * scope only when invoke runs.
 */
package com.quarivo.mobilepro.dap.ui.summery

import android.content.ComponentCallbacks
import com.quarivo.mobilepro.dap.DapAnalytics
import org.koin.android.ext.android.getKoinScope

class DapAnalyticsInjector(
    val callbacks: ComponentCallbacks,
    val qualifier: org.koin.core.qualifier.Qualifier?,
    val params: kotlin.Function0<org.koin.core.parameter.ParametersHolder>?
) : kotlin.Function0<Any?> {
    override operator fun invoke(): Any? {
        // The result is typed Any?, so callers must cast it back to DapAnalytics.
        return callbacks.getKoinScope().get(DapAnalytics::class, qualifier, params)
    }
}
