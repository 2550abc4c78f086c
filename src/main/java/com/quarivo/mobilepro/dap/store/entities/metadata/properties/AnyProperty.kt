/*
 * Holds one property whose value and valueDataSource may be any type; Gson serializes both through
 * AnyToJsonAdapter.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata.properties

import com.google.gson.annotations.JsonAdapter
import com.quarivo.mobilepro.dap.store.entities.metadata.AnyToJsonAdapter

/**
 * All fields have defaults, which gives a no-argument constructor.
 */
data class AnyProperty (
        var text : String = "",
        @JsonAdapter(value = AnyToJsonAdapter::class)
        var value : Any? =  null,
        @JsonAdapter(value = AnyToJsonAdapter::class)
        var valueDataSource: Any? = null,
        var hideFromUser: Boolean = false
)
