package com.quarivo.mobilepro.dap.ui.summery

import app.core.SecureSettings

/**
 * How the next form screen opened from a record summary is left: whether Back closes it and
 * whether it opens animated. Kept in the app settings like the form session state.
 */
class FormNavigationHelper {

    fun setCloseOnBack(closeOnBack: Boolean) = SecureSettings.getInstance().setConfigFlag(KEY_CLOSE_ON_BACK, closeOnBack)

    fun setAnimate(animate: Boolean) = SecureSettings.getInstance().setConfigFlag(KEY_ANIMATE, animate)

    /** Back to the defaults: Back closes the screen and it opens animated. */
    fun reset() {
        setCloseOnBack(true)
        setAnimate(true)
    }

    companion object {
        private const val KEY_CLOSE_ON_BACK = "DapFormCloseOnBack"
        private const val KEY_ANIMATE = "DapFormAnimate"
    }
}
