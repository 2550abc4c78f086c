package com.quarivo.mobilepro.dap.store.entities.metadata

import com.google.gson.annotations.JsonAdapter

/**
 * a lightweight filter that is used with the metadata(dap) file
 */
data class Filter(
    var filterOption: String = "",
    @field:JsonAdapter(AnyToJsonAdapter::class)
    var value: Any? = null
)
