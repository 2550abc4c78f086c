/*
 * Holds one string metadata property with label text, a nullable value and a flag that hides it
 * from users.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata.properties

import com.google.gson.annotations.JsonAdapter
import com.quarivo.mobilepro.dap.store.entities.metadata.AnyToJsonAdapter

data class StringProperty(
    var text: String = "",
    var value: String? = "",
    @JsonAdapter(AnyToJsonAdapter::class)
    var valueDataSource: Any? = null,
    var hideFromUser: Boolean = false
)
