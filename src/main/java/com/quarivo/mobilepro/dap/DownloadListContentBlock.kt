/*
 * Downloads the view list for one source uid from the configured base URL, parses the JSON into
 * DapFormView objects and saves them through SaveViewsBlock inside one Room transaction.
 */
package com.quarivo.mobilepro.dap

import androidx.room.withTransaction
import app.core.AppConfig
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormView

internal class DownloadListContentBlock(
    private val sourceUid: String,
    private val downloader: FormMetadataDownloader
) {

    suspend fun invokeWithContinuation() {
        try {
            val url = "${AppConfig.getInstance().getBaseUrl()}/views/$sourceUid"
            val response = downloader.httpClient.request(url, "GET", null) as String
            val dapFormViewsType = DapFormViewsTypeToken().type
            val dapViews = downloader.gson.fromJson<ArrayList<DapFormView>>(
                response, dapFormViewsType
            )

            downloader.database.withTransaction {
                SaveViewsBlock(dapViews, downloader).invokeWithContinuation()
            }
        } catch (e: Exception) {
            // Request, cast, parse and save failures are all only logged here, so callers never
            // see an exception.
            timber.log.Timber.e("downloadAndParse throws $e")
        }
    }
}
