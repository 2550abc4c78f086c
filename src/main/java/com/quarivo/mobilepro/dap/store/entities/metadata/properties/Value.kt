package com.quarivo.mobilepro.dap.store.entities.metadata.properties

/**
 * dataSourceColumnId and dataSourceColumnValue have no defaults, so every construction must supply
 * them.
 */
data class Value(
    var dataSourceAction: String = "",
    var dataSourceColumnId: Any,
    var dataSourceColumnName: String = "",
    var dataSourceColumnValue: List<Any>,
    var uid: String = ""
)
