/*
 * Groups column values for one datasource; values is nullable, defaulting to an empty list.
 */
package com.quarivo.mobilepro.dap.store.entities

import java.util.ArrayList

data class DapCustomLookupValues(
    var uid:String="",
    var datasourceId:String="",
    var isActive:Boolean=true,
    var values: ArrayList<DapCustomLookupColumnValue>? = ArrayList()
)
