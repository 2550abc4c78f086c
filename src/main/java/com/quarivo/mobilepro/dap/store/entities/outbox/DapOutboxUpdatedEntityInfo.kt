/*
 * Immutable record tying a form uid and a data uid to one integer response code.
 */
package com.quarivo.mobilepro.dap.store.entities.outbox

data class DapOutboxUpdatedEntityInfo (
    val formUid: String,
    val dataUid: String,
    val responseCode: Int
)
