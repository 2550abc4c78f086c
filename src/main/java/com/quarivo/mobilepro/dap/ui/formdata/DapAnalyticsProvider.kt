package com.quarivo.mobilepro.dap.ui.formdata

import android.content.ComponentCallbacks
import com.quarivo.mobilepro.dap.DapAnalytics

class DapAnalyticsProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: R6.a_2?,
    private val parameters: (() -> Any?)?,
) : () -> Any? {
    /**
     * The lookup runs on every invoke, passing the given qualifier and parameters.
     */
    override fun invoke(): Any? {
        return F6.a_2.a(callbacks).c(DapAnalytics::class, qualifier, parameters)
    }
}
