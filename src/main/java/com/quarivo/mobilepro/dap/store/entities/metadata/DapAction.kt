/*
 * Gson-mapped record that pairs a list of sub-actions with a list of conditions under one uid and
 * action type.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson and callers can build it without arguments. isSystemDefined
 * has no SerializedName, so Gson matches it by its own name.
 */
data class DapAction(
        @SerializedName("uid") var uid: String = "",
        @SerializedName("actions") var actions: ArrayList<DapSubAction> = arrayListOf(),
        @SerializedName("conditions") var conditions: ArrayList<DapCondition> = arrayListOf(),
        @SerializedName("ActionType") var actionType: String = "",
        var isSystemDefined: Boolean = false
)
