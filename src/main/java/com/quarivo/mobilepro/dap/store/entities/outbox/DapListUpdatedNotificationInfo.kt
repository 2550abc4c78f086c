/*
 * Carries one flag that tells whether a list was updated.
 */
package com.quarivo.mobilepro.dap.store.entities.outbox

data class DapListUpdatedNotificationInfo(val listUpdated: Boolean)
