package com.quarivo.mobilepro.dap.store.entities.metadata

/**
 * Only the three constructor flags take part in equals, hashCode and copy; the body fields below
 * are left out.
 */
data class AppSummeryActions(
    val ShowDuplicateRecord: Boolean = false,
    val ShowEmailMecopy: Boolean = false,
    val ShowExportToPdf: Boolean = false
) {
    var canCreteDuplicate: Boolean = false
    var isOnline: Boolean = false
    var formUid: String = ""
    var isRecordIsSynced: Boolean = true
}
