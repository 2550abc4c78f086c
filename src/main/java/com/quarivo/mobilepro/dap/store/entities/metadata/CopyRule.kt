/*
 * Gson reads the JSON keys Action and Sections into these properties, which default to an empty
 * string and an empty list.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class CopyRule(
    @SerializedName("Action") var action: String = "",
    @SerializedName("Sections") var sectionId: ArrayList<String> = ArrayList()
)
