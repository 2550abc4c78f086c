/*
 * Gson-mapped condition that compares one control against a value.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * The "comparison" key fills the property spelled comparsion. value is typed Any and goes through
 * AnyToJsonAdapter. operator is nullable but defaults to empty.
 */
data class DapCondition(
        @SerializedName("uid") var uid: String = "",
        @SerializedName("control") var control: String = "",
        @SerializedName("comparison") var comparsion: String = "",
        @SerializedName("value") @JsonAdapter(AnyToJsonAdapter::class) var value: Any ?= null,
        @SerializedName("operator") var operator: String ?= ""
)
