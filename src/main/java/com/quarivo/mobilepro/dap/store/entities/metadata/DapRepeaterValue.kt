package com.quarivo.mobilepro.dap.store.entities.metadata

/**
 * Capitalized names match the JSON keys; Values stays null until set.
 */
data class DapRepeaterValue(
    var Action: String? = "",
    var Uid: String? = "",
    var Values: ArrayList<DapControlValue>? = null,
    var deleteItem: Boolean = false
)
