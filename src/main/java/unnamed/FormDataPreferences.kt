package unnamed

import app.core.SecureSettings

/**
 * How the form list was last opened: as a filter form or as a record picker. Kept in the app
 * settings.
 */
class FormDataPreferences {

    fun setFilterMode(enabled: Boolean) = SecureSettings.getInstance().setConfigFlag(KEY_FILTER, enabled)

    fun setSelectionMode(enabled: Boolean) = SecureSettings.getInstance().setConfigFlag(KEY_SELECTION, enabled)

    fun isFilterMode(): Boolean = SecureSettings.getInstance().isConfigEnabled(KEY_FILTER)

    fun isSelectionMode(): Boolean = SecureSettings.getInstance().isConfigEnabled(KEY_SELECTION)

    fun clear() {
        setFilterMode(false)
        setSelectionMode(false)
    }

    companion object {
        private const val KEY_FILTER = "DapFilterMode"
        private const val KEY_SELECTION = "DapSelectionMode"
    }
}
