/*
 * Holds one logged event: a uid, event text, and a creation Date that defaults to the moment of
 * construction.
 */
package com.quarivo.mobilepro.dap.store.entities

import java.util.Date

data class DapLoggerEvent(
    val uid: String = "",
    val createdDate: Date = Date(),
    val event: String="",
)
