/*
 * Links a form to a related document and carries its control values, column names and notes.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

data class DapRelatedDocument(
    var formUid: String = "",
    var documentUid: String = "",
    var values: ArrayList<DapControlValue>? = arrayListOf(),
    var columnNames: ArrayList<String>? = arrayListOf(),
    var notes: String? = ""
)
