/*
 * Holds one item linking a control within a form and parent to its values.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import java.util.Date

/**
 * The audit user ids and dates default to null until set, and values is nullable even though it
 * starts as an empty list.
 */
data class DapActionItem(
        var uid: String = "",
        var formUid: String = "",
        var parentUid: String = "",
        var controlUid: String = "",
        var values: ArrayList<DapControlValue>? = arrayListOf(),
        var createdBy: Int ?= null,
        var createdDate: Date ?= null,
        var updatedBy: Int ?= null,
        var updatedDate: Date ?= null

)
