/*
 * Mutable batch upload status: ids, a status string and an optional list of per-entity responses.
 */
package com.quarivo.mobilepro.dap.store.entities.outbox

data class DapOutboxBatchStatus(
        var status: String = "",
        var uid: String = "",
        var batchId: String = "",
        var batch: ArrayList<DapOutboxBatchResponseHolder>? = null
) {

}
