/*
 * Pairs a control uid with an untyped value and its data-type string.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

data class DapControlValue(
    var controlUid: String = "",
    var value: Any? = null,
    var valueDataType: String = ""
)
