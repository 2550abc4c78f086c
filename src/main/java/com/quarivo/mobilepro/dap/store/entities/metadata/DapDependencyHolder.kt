/*
 * Immutable value linking a parent control's field to a child control's data source fields, plus
 * an optional repeaterUid and position.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

data class DapDependencyHolder(
        val parentControlUid: String,
        val parentControlField: String,
        val childControlUid: String,
        val dataSourceField: String,
        val additionalDataSourceField: String,
        val repeaterUid: String? = null,
        val position: Int? = null
)
