package com.quarivo.mobilepro.dap.store.entities.metadata

import K3.b_2

/**
 * a lightweight filter that is used with the metadata(dap) file
 */
data class Filter(
    var filterOption: String = "",
    @field:b_2(AnyToJsonAdapter::class)
    var value: Any? = null
)
