/*
 * Holds one form view record as read from JSON and saved as a Room row. Moshi's generated adapter
 * maps each PascalCase JSON key onto its camelCase property, and the row is keyed by uid. Updated
 * and deleted fields stay null until the JSON supplies them.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * createdDate has no default, so JSON without CreatedDate cannot be read into this class. Room can
 * store the Date and Column list fields only through type converters.
 */
@Entity(tableName = "DapFormView")
@JsonClass(generateAdapter = true)
data class DapFormView(
    @PrimaryKey
    @Json(name = "UId") var uid: String = "",
    @Json(name = "Name") var name: String = "",
    @Json(name = "SubTitle") var subTitle: String = "",
    @Json(name = "IsDefault") var isDefault: Boolean = false,
    @Json(name = "ShouldDisplayGlobally") var ShouldDisplayGlobally: Boolean = false,
    @Json(name = "FormUId") var formUid: String = "",
    @Json(name = "IconType") var iconType: String = "",
    @Json(name = "Columns") var columns: ArrayList<Column> = arrayListOf(),
    @Json(name = "CreatedBy") var createdBy: Int = 0,
    @Json(name = "CreatedByUserName") var createdByUserName: String = "",
    @Json(name = "CreatedByFullName") var createdByFullName: String = "",
    @Json(name = "CreatedDate") var createdDate: Date,
    @Json(name = "UpdatedBy") var updatedBy: Int? = null,
    @Json(name = "UpdatedByUserName") var updatedByUserName: String? = null,
    @Json(name = "UpdatedByFullName") var updatedByFullName: String? = null,
    @Json(name = "UpdatedDate") var updatedDate: Date? = null,
    @Json(name = "DeletedBy") var deletedBy: Int? = null,
    @Json(name = "DeletedDate") var deletedDate: Date? = null
)
