/*
 * Holds one control's metadata as a mutable Gson-mapped record. Every property has a default, so
 * Kotlin generates a no-argument constructor, and fields absent from the JSON keep these defaults.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import com.google.gson.annotations.JsonAdapter as JsonFieldAdapter
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.BooleanProperty
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.DapControlProperties
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.IntProperty

data class DapControl(
    var uid: String = "",
    var name: String = "",
    @field:JsonFieldAdapter(AnyToJsonAdapter::class)
    var defaultValue: Any? = null,
    var controlType: String = "",
    var enableRestriction: BooleanProperty = BooleanProperty(),
    var numbrOfRecord: IntProperty = IntProperty(),
    var controlPrefix: String = "",
    var dataType: String = "",
    var isSearchable: Boolean = false,
    var isDeprecated: Boolean = false,
    var storeName: String? = "",
    var properties: DapControlProperties = DapControlProperties(),
    var modified: Boolean = false
)
