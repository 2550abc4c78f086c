/*
 * Holds lookups metadata as a single mutable string, empty by default.
 */
package com.quarivo.mobilepro.dap.store.entities

data class DapLookupsMetaDataEntity(
    var data: String = ""
)
