/*
 * Holds a labelled true/false setting that starts false, with a hide flag and an untyped data
 * source that Gson handles through AnyToJsonAdapter.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata.properties

import com.google.gson.annotations.JsonAdapter
import com.quarivo.mobilepro.dap.store.entities.metadata.AnyToJsonAdapter

data class BooleanProperty(
    var text: String = "",
    var value: Boolean = false,
    @JsonAdapter(AnyToJsonAdapter::class) var valueDataSource: Any? = null,
    var hideFromUser: Boolean = false
)
