/*
 * Calls downloader.deleteForm for each uid in holder.deleted, one after another in iteration
 * order; an empty collection leaves everything unchanged.
 */
package com.quarivo.mobilepro.dap

import com.quarivo.mobilepro.dap.store.entities.metadata.FormsResponseHolder

internal class DeletedRecordsSync(
    private val holder: FormsResponseHolder,
    private val downloader: FormMetadataDownloader
) {

    suspend fun invokeWithContinuation() {
        for (deletedUid in holder.deleted) {
            downloader.deleteForm(deletedUid)
        }
    }
}
