/*
 * Holds one binary outbox record: the identifiers it links to, its upload status and action, the
 * last response and its failure count.
 */
package com.quarivo.mobilepro.dap.store.entities.outbox

import java.util.Date

/**
 * All properties have defaults and are mutable, so an empty instance can be built and filled in
 * later; equality compares every property.
 */
data class DapBinaryOutboxEntity(
    var uid: String = "",
    var fileInfoUid: String = "",
    var type: String = "",
    var formUid: String = "",
    var parentUid: String = "",
    var controlUid: String = "",
    var name: String = "",
    var userId: Int = 0,
    var lastUploadDate: Date? = null,
    var responseCode: Int = 0,
    var errorMessage: String = "",
    var uploadStatus: BinaryOutboxStatus = BinaryOutboxStatus.Undefined,
    var action: OutboxAction = OutboxAction.UNDEFINED,
    var noOfSyncFailed: Int = 0,
    var uName: String? = "",
    var uPass: String? = "",
    var locationId: Long? = 0L,
    var authToken: String? = "",
    var isRepeaterAttachment: Boolean = false,
    var repeaterUid: String? = "",
    var repeaterPostion: Int = 0
)
