/*
 * Plain data holder for a lookup record; only sortOrder must be given.
 */
package com.quarivo.mobilepro.dap.store.entities

data class DapCustomLookup(
    var uid: String = "",
    var name: String = "",
    var data: String = "",
    var sortOrder: String,
    var isActive: Boolean = true,
    var SourceUid: String = ""
)
