/*
 * Holds three read-only flags that default to false, plus four mutable properties meant to be set
 * after construction.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

data class AppSummeryActions(
    val showDuplicateRecord: Boolean = false,
    val showEmailMecopy: Boolean = false,
    val showExportToPdf: Boolean = false
) {
    /**
     * Body properties sit outside the data class equals, hashCode, copy and toString;
     * isRecordIsSynced alone defaults true.
     */
    var canCreteDuplicate: Boolean = false
    var isOnline: Boolean = false
    var formUid: String = ""
    var isRecordIsSynced: Boolean = true
}
