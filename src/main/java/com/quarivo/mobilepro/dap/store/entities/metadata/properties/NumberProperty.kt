/*
 * Holds one numeric metadata property whose value is nullable but starts at zero.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata.properties

import com.google.gson.annotations.JsonAdapter
import com.quarivo.mobilepro.dap.store.entities.metadata.AnyToJsonAdapter

/**
 * Gson reads and writes valueDataSource, which may be any type, through AnyToJsonAdapter.
 */
data class NumberProperty(
    var text: String = "",
    var value: Number? = 0,
    @JsonAdapter(AnyToJsonAdapter::class)
    var valueDataSource: Any? = null,
    var hideFromUser: Boolean = false
)
