package unnamed

import app.core.SecureSettings

/** Whether the record open in the form is a new, not yet saved one. Kept in the app settings. */
class RecordFlags {

    fun setNewRecord(isNew: Boolean) = SecureSettings.getInstance().setConfigFlag("DapNewRecord", isNew)

    fun isNewRecord(): Boolean = SecureSettings.getInstance().isConfigEnabled("DapNewRecord")
}
