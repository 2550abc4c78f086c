/*
 * Holds one filled-in form record as a mutable data class: its form and version, control values,
 * permissions, sync state, and who created, updated or deleted it and when.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import app.extensions.toUtc
import java.util.Date

/**
 * Default arguments run on each construction, so every new instance stamps createdDate from the
 * current time via toUtc, while update and delete fields stay null until set.
 */
data class DapFormData(
    var uid: String ="",
    var `formUid`: String = "",
    var `systemGeneratedControlUid`: String? = "",
    var `locationId`: Number = 0,
    var `userPermissions`: FormDataUserPermissions = FormDataUserPermissions(),
    var `relatedDocuments`: String? = "",
    var `formVersion`: Number = 0,
    var isSynced: Boolean = false,

    var values: ArrayList<DapControlValue> = arrayListOf(),

    var createdBy: Int = 0,
    var createdByFullName: String? = "",
    var createdDate: Date? = toUtc(Date()),
    var createdPoint: ArrayList<Double>? = null,

    var updatedBy: Int? = null,
    var updatedByFullName: String? = null,
    var updatedDate: Date? = null,
    var updatedPoint: ArrayList<Double>? = null,

    var deletedBy: Int? = null,
    var deletedDate: Date? = null,
    var isDownloadedFromSingleAPI: Boolean = false
)
