package unnamed

import app.core.SecureSettings

/**
 * State of the form being filled that must outlive one screen: whether a form session is open or
 * modified, and which section and repeater the user was in. Kept in the app settings.
 */
class FormSessionHelper {

    fun setSessionActive(active: Boolean) = SecureSettings.getInstance().setConfigFlag(KEY_ACTIVE, active)

    fun setActive(active: Boolean) = setSessionActive(active)

    fun setModified(modified: Boolean) = SecureSettings.getInstance().setConfigFlag(KEY_MODIFIED, modified)

    fun setRepeaterState(state: String) = SecureSettings.getInstance().setConfigValue(KEY_REPEATER, state)

    fun setSectionState(state: String) = SecureSettings.getInstance().setConfigValue(KEY_SECTION, state)

    /** Clears the remembered section and repeater. */
    fun clearSession() {
        setRepeaterState("")
        setSectionState("")
    }

    /** Ends the session: nothing open, nothing modified, no remembered position. */
    fun reset() {
        setSessionActive(false)
        setModified(false)
        clearSession()
    }

    companion object {
        private const val KEY_ACTIVE = "DapFormSessionActive"
        private const val KEY_MODIFIED = "DapFormSessionModified"
        private const val KEY_REPEATER = "DapFormSessionRepeater"
        private const val KEY_SECTION = "DapFormSessionSection"
    }
}
