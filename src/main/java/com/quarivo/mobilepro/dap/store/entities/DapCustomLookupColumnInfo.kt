/*
 * Holds one column's uid and name; new instances start active.
 */
package com.quarivo.mobilepro.dap.store.entities

data class DapCustomLookupColumnInfo(
    var uid: String="",
    var columnName: String="",
    var isActive: Boolean = true
)
