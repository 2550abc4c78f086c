/*
 * Mutable per-entity result of a batch upload: response code, message, ids and optional updated
 * form data.
 */
package com.quarivo.mobilepro.dap.store.entities.outbox

import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormData

data class DapOutboxBatchResponseHolder(
        var responseCode: Int = 0,
        var updatedJsonEntity: DapFormData? = null,
        var entityId: String = "",
        var entryId: String = "",
        var message: String = ""
) {
}
