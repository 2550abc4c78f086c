package com.quarivo.mobilepro.dap.store.entities.metadata

/**
 * The JSON keys are the capitalized names (Action, Uid, Values); values stays null until set.
 */
data class DapRepeaterValue(
    var action: String? = "",
    var uid: String? = "",
    var values: ArrayList<DapControlValue>? = null,
    var deleteItem: Boolean = false
)
