/*
 * Holds a property whose value is a nullable list of DapControl, together with its text, a hide
 * flag and a loosely typed data source.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata.properties

import com.google.gson.annotations.JsonAdapter
import com.quarivo.mobilepro.dap.store.entities.metadata.AnyToJsonAdapter
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControl
import java.util.ArrayList

/**
 * Only valueDataSource goes through AnyToJsonAdapter.
 */
data class ArrayOfControlProperty (
        var text : String = "",
        var value: ArrayList<DapControl>? = null,
        @JsonAdapter(value = AnyToJsonAdapter::class)
        var valueDataSource: Any? = null,
        var hideFromUser: Boolean = false
)
