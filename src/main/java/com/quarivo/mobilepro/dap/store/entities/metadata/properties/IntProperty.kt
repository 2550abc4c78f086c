/*
 * Holds a labelled whole-number setting whose value is nullable but starts at 0, not null as the
 * list-valued property types do.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata.properties

import com.google.gson.annotations.JsonAdapter
import com.quarivo.mobilepro.dap.store.entities.metadata.AnyToJsonAdapter

data class IntProperty(
    var text: String = "",
    var value: Int? = 0,
    @JsonAdapter(AnyToJsonAdapter::class) var valueDataSource: Any? = null,
    var hideFromUser: Boolean = false
)
