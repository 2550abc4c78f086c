/*
 * Mutable record of one outbox upload batch, carrying its entities in values along with status,
 * response code, error text and failed-sync count.
 */
package com.quarivo.mobilepro.dap.store.entities.outbox

import java.util.Date

/**
 * All fields have defaults, so a no-argument instance is valid.
 */
data class DapOutboxBatch(
        var uid: String = "",
        var userId: Int = 0,
        var locationId: Int = 0,
        var lastUploadDate: Date = Date(),
        var batchStatus: BatchStatus  = BatchStatus.Undefined,
        var responseCode: Int = 0,
        var errorMessage: String? = "",
        var noOfSyncFailed: Int = 0,
        var uname: String? = "",
        var upass: String? = "",
        var authToken: String? = "",
        var IsDapSave: Boolean = true,
        var recordUid: String = "",
        var values: ArrayList<DapOutboxEntity> = arrayListOf<DapOutboxEntity>()
) {

}
