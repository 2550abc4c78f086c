/*
 * Holds a labelled setting whose value is a list of strings, staying null until set; Gson handles
 * the untyped data source through AnyToJsonAdapter.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata.properties

import com.google.gson.annotations.JsonAdapter
import com.quarivo.mobilepro.dap.store.entities.metadata.AnyToJsonAdapter
import java.util.ArrayList

data class ArrayOfStringProperty(
    var text: String = "",
    var value: ArrayList<String>? = null,
    @JsonAdapter(AnyToJsonAdapter::class) var valueDataSource: Any? = null,
    var hideFromUser: Boolean = false
)
