package com.quarivo.mobilepro.dap.store.entities.metadata

import com.quarivo.mobilepro.dap.store.entities.metadata.properties.DapSectionProperties

/**
 * this model represents a section in the DAP file
 */
data class DapSection(
    var uid: String = "",
    var name: String = "",
    var isSearchable: Boolean = false,
    var isDeprecated: Boolean = false,
    var isSystemDefined: Boolean = false,
    var controls: ArrayList<DapControl> = arrayListOf(),
    var properties: DapSectionProperties = DapSectionProperties(),
    var dataType: String = ""
)
