/*
 * Each new instance gets a fresh random UUID as uid unless one is passed.
 */
package com.quarivo.mobilepro.dap.store.entities

import java.util.UUID

data class DapFormLookupEntity (
    var id: Int = 0,
    var type: String = "",
    var data: String = "",
    var uid: String = UUID.randomUUID().toString()
)
