/*
 * Saves one downloaded record and announces it. The record gets its source and sync flags and
 * default permissions if none arrived, then is inserted through the data repository; with
 * broadcast on, its uid goes out by local broadcast. With relatedData too, it steps through the
 * downloader's recentFormUids, opening the next document or, at the last one, broadcasting
 * success.
 */
package com.quarivo.mobilepro.dap

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core.AppContextHolder
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormData
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataUserPermissions
import kotlinx.coroutines.delay

internal class SaveSingleRecordBlock(
    private val refreshFirst: Boolean,
    private val downloader: FormMetadataDownloader,
    private val recordUid: String,
    private val dapFormData: DapFormData,
    private val downloadedFromApi: Boolean,
    private val synced: Boolean,
    private val broadcast: Boolean,
    private val host: FragmentActivity?,
    private val relatedData: Boolean,
    private val formUid: String
) {

    suspend fun invokeWithContinuation() {
        if (refreshFirst)
            downloader.dataRepository.getFormData(recordUid)

        dapFormData.isDownloadedFromSingleAPI = downloadedFromApi
        dapFormData.isSynced = synced

        if (dapFormData.userPermissions == null) {
            // Only a missing permissions object is replaced; permissions that came with the record
            // are kept as they are.
            dapFormData.userPermissions = FormDataUserPermissions(true, true, false)
        }
        downloader.dataRepository.insertFormData(dapFormData)

        if (broadcast) {
            val intent = Intent("com.quarivo.dap.api.single.record.response.call")
            intent.putExtra("SourceUID", recordUid)
            if (host != null) {
                LocalBroadcastManager.getInstance(host!!)
                    .sendBroadcast(intent)
            } else {
                LocalBroadcastManager.getInstance(AppContextHolder.getInstance().context!!)
                    .sendBroadcast(intent)
            }
            if (relatedData) {
                // Continue with the next pending record until none remain
                downloader.retryCount = downloader.recentFormUids.size - 1
                // With three uids in recentFormUids retryCount is 2, so this uid is removed and
                // the next document opened; with one uid it is 0 and the chain ends here.
                if (downloader.retryCount != 0) {
                    downloader.recentFormUids.remove(recordUid)
                    downloader.shouldRefresh = true
                    downloader.openDocument(formUid, "", true, host, false, false)
                } else {
                    val intent1 =
                        Intent("com.quarivo.dap.api.single.record.response.call.related.data")
                    intent1.putExtra("response", "success")
                    if (host != null) {
                        // Success is only broadcast when a host exists, after 700 ms; this block
                        // runs inside the caller's withTransaction, so the pause holds that
                        // transaction open.
                        delay(700)
                        LocalBroadcastManager.getInstance(host!!)
                            .sendBroadcast(intent1)
                    }
                }
            }
        }
    }
}
