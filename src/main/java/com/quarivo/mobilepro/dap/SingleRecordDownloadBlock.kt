/*
 * Downloads one record by GET from base URL /data/{formUid}/{recordUid}, parses it as DapFormData
 * and passes it with all flags to SaveSingleRecordBlock inside a Room transaction. An empty body
 * or any exception counts as not available: with broadcast on, the downloader reports that, and an
 * empty body with relatedData also broadcasts an error on the related-data action.
 */
package com.quarivo.mobilepro.dap

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.room.withTransaction
import app.core.AppConfig
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormData

internal class SingleRecordDownloadBlock(
    private val formUid: String,
    private val recordUid: String,
    private val downloader: FormMetadataDownloader,
    private val broadcast: Boolean,
    private val host: FragmentActivity?,
    private val relatedData: Boolean,
    private val refreshFirst: Boolean,
    private val downloadedFromApi: Boolean,
    private val synced: Boolean
) {

    suspend fun invokeWithContinuation() {
        try {
            val url =
                "${AppConfig.getInstance().getBaseUrl()}/data/$formUid/$recordUid"
            timber.log.Timber.tag("LocationChange")
                .d("url $url")
            val response = downloader.httpClient.request(url, "GET", null) as String
            timber.log.Timber.tag("LocationChange")
                .d("response$response")
            // Only an exactly empty body counts as missing; any other text goes to Gson, and a
            // parse failure lands in the catch below.
            if (response != "") {
                val dapFormDataType = DapFormDataTypeToken().type
                val dapFormData = downloader.gson.fromJson<DapFormData>(response, dapFormDataType)

                downloader.database.withTransaction {
                    SaveSingleRecordBlock(
                        refreshFirst,
                        downloader,
                        recordUid,
                        dapFormData,
                        downloadedFromApi,
                        synced,
                        broadcast,
                        host,
                        relatedData,
                        formUid
                    ).invokeWithContinuation()
                }
            } else {
                if (broadcast) {
                    downloader.sendRecordNotAvailable(host)
                    if (relatedData) {
                        val intent =
                            Intent("com.quarivo.dap.api.single.record.response.call.related.data")
                        intent.putExtra("response", "error")
                        // Unlike the success path, this error broadcast is sent at once, with no
                        // delay, and only when a host exists.
                        if (host != null)
                            LocalBroadcastManager.getInstance(host)
                                .sendBroadcast(intent)
                    }
                }
            }
        } catch (e: Exception) {
            // Request, cast, parse and transaction failures all end here, where the related-data
            // error is never sent.
            if (broadcast) {
                downloader.sendRecordNotAvailable(host)
            }
        }
    }
}
