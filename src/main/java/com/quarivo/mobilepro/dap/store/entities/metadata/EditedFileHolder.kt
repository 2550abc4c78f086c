/*
 * Bundles a DapFileInfo and an OutboxAction into one value with read-only properties.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import com.quarivo.mobilepro.dap.store.entities.outbox.OutboxAction

data class EditedFileHolder(val fileInfo: DapFileInfo, val outboxAction: OutboxAction)
