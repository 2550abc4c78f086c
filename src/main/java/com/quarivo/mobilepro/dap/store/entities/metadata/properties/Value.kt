package com.quarivo.mobilepro.dap.store.entities.metadata.properties

/**
 * DataSourceColumnId and DataSourceColumnValue have no defaults, so every construction must supply
 * them.
 */
data class Value(
    var DataSourceAction: String = "",
    var DataSourceColumnId: Any,
    var DataSourceColumnName: String = "",
    var DataSourceColumnValue: List<Any>,
    var Uid: String = ""
)
