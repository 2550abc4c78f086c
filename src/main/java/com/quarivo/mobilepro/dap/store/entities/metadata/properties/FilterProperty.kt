/*
 * Holds a labelled filter setting whose value is a nullable list of Value entries, with Gson
 * handling the data source through AnyToJsonAdapter.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata.properties

import com.google.gson.annotations.JsonAdapter
import com.quarivo.mobilepro.dap.store.entities.metadata.AnyToJsonAdapter
import java.util.ArrayList

data class FilterProperty(
    var text: String = "",
    var value: ArrayList<Value>? = null,
    @JsonAdapter(AnyToJsonAdapter::class)
    var valueDataSource: Any? = null,
    var hideFromUser: Boolean = false
)
