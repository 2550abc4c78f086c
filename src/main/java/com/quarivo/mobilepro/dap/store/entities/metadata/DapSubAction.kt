package com.quarivo.mobilepro.dap.store.entities.metadata

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * defines an action that can be performed on the given elements.
 */
data class DapSubAction(
    @field:SerializedName("uid")
    var uid: String = "",

    @field:SerializedName("action")
    var action: String = "",

    @field:JsonAdapter(AnyToJsonAdapter::class)
    @field:SerializedName("value")
    var value: Any? = null,

    @field:SerializedName("elements")
    var elements: ArrayList<String> = arrayListOf()
)
