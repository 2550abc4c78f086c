/*
 * Inserts each downloaded view into the form store, first setting the downloader's lastSyncDate to
 * now and saving it under lastSyncDAPViews; an empty list changes neither.
 */
package com.quarivo.mobilepro.dap

import app.core.SecureSettings
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormView
import java.util.Calendar

internal class SaveViewsBlock(
    private val dapViews: ArrayList<DapFormView>,
    private val downloader: FormMetadataDownloader
) {

    suspend fun invokeWithContinuation() {
        for (formView in dapViews) {
            downloader.lastSyncDate = Calendar.getInstance().time
            SecureSettings.getInstance().setOrClearConfigDate(
                "lastSyncDAPViews",
                downloader.lastSyncDate
            )
            downloader.formStore.insertFormView(formView)
        }
    }
}
