package com.quarivo.mobilepro.dap.store.entities.metadata

import K3.b_2
import K3.c_2

/**
 * defines an action that can be performed on the given elements.
 */
data class DapSubAction(
    @field:c_2("uid")
    var uid: String = "",

    @field:c_2("action")
    var action: String = "",

    @field:b_2(AnyToJsonAdapter::class)
    @field:c_2("value")
    var value: Any? = null,

    @field:c_2("elements")
    var elements: ArrayList<String> = arrayListOf()
)
