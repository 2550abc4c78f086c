/*
 * Holds nullable file, control and form identifiers, each defaulting to an empty string.
 */
package com.quarivo.mobilepro.dap.store.entities.outbox

data class BinaryDapOutboxResponse (
    var fileId: String? = "",
    var controlUid: String? = "",
    var fileUid: String? = "",
    var formUid: String? = ""
)
