/*
 * Holds a navigation control's metadata: identifiers, default value, flags, nested DapControl list
 * and properties. Every field has a default, so an instance can be built empty.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import com.quarivo.mobilepro.dap.store.entities.metadata.properties.DapControlProperties

data class DapNavigationControls(
    var uid: String = "",
    var name: String = "",
    var defaultValue: String = "",
    var isSearchable: Boolean = false,
    var isDeprecated: Boolean = false,
    var isSystemDefined: Boolean = false,
    var controls: ArrayList<DapControl> = arrayListOf(),
    var properties: DapControlProperties = DapControlProperties(),
    var dataType: String = ""
)
