/*
 * Pairs a column uid with one string value; both default empty.
 */
package com.quarivo.mobilepro.dap.store.entities

data class DapCustomLookupColumnValue(
    var columnUid:String="",
    var value:String=""
)
