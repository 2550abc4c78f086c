/*
 * String fields are nullable but default empty; isActive defaults false here.
 */
package com.quarivo.mobilepro.dap.store.entities

data class DapFormCustomLookupEntity (
    var uid: String? = "",
    var type: String? = "",
    var value: String? = "",
    var additionalValue: String? = "",
    var isActive: Boolean = false,
    var sourceUid: String? = ""
)
