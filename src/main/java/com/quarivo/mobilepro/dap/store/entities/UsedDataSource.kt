/*
 * Names one used data source, with its system-defined flag held as a String, unlike the Boolean in
 * DapLookupNames.
 */
package com.quarivo.mobilepro.dap.store.entities

data class UsedDataSource(
    val IsSystemDefined: String,
    val Name: String
)
