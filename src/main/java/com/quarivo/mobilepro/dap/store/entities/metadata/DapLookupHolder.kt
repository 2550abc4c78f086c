/*
 * Gives lookup lists of several kinds one shape, read with Gson and stored in the DapLookupHolder
 * table.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Alternate names let keys like CityId fill id and Country or Code fill value; id alone is the
 * key, so equal ids from different kinds share one row.
 */
@Entity(tableName = "DapLookupHolder")
data class DapLookupHolder constructor(
    @SerializedName("Id", alternate = ["CountryId", "CategoryId","CityId", "StorageLocationId", "RegionId", "AreaId", "TerritoryId"])
    @PrimaryKey
    val id: Int = 0,

    @SerializedName("Value", alternate = ["Country", "Category", "City", "Code", "AreaCode", "TerritoryCode"])
    val value: String? = "",

    @SerializedName("AdditionalValue")
    val additionalValue: String? = "",

    // 0 = No, 1= Yes
    @SerializedName("IsActive") var isActive: Int = 1,

    @SerializedName("type")
    var type: String? = ""
)
