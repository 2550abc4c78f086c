/*
 * Sends the form's field values and related-field lists as a JSON search request, then checks each
 * returned Uid against the form data that formMetadataLogger already holds. Uids it does not hold
 * are collected in formMetadataLogger.recentFormUids, which is cleared before each request. If any
 * Uids were collected, the document is opened. Otherwise, or on any failure, the outcome is sent
 * as a "response" extra in a local broadcast on one shared action.
 */
package com.quarivo.mobilepro.dap

import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import api.Result
import app.core.AppConfig
import com.quarivo.mobilepro.dap.store.entities.RelatedDataJson
import com.quarivo.mobilepro.dap.store.entities.RelatedDataSearch
import com.quarivo.mobilepro.dap.store.entities.UsedDataSource
import kotlinx.coroutines.delay

suspend fun searchRelatedData(
    formUid: String,
    formValues: HashMap<String, String>,
    RELATED_FIELDS_A: ArrayList<String>,
    RELATED_FIELDS_B: ArrayList<String>,
    formUr: String,
    formMetadataLogger: FormMetadataDownloader,
    fragmentManager: FragmentActivity?,
) {
    // An empty formUid makes the whole call do nothing, and no broadcast is sent.
    if(formUid.count()>0) {
        val gson = Gson()
        val dataSpecs: ArrayList<UsedDataSource> = ArrayList()
        // Each map entry becomes one data source, so the list order follows the HashMap's
        // iteration order.
        for (std in formValues) {
            // Each data source is built from the entry's value first, then its key
            val dataSpec = UsedDataSource(std.value, std.key)
            dataSpecs.add(dataSpec)
        }

        val mRelatedDataJson = RelatedDataJson(RELATED_FIELDS_A,RELATED_FIELDS_B,formUr,formUid,dataSpecs)

        val body = gson.toJson(mRelatedDataJson)
        // The clear comes before the request, so the size check below counts only Uids from this
        // search.
        formMetadataLogger.recentFormUids.clear()
        val url = AppConfig.getInstance().getBaseUrl() + "/data/search"
        val result =  formMetadataLogger.httpClient.requestWithResult(url, "POST", body, null)

        when (result) {
            is Result.ProgressResult -> {
                // Still in progress: nothing to report yet
            }
            is Result.SuccessResult -> {
                delay(500)
                // The whole string form of the result is compared with a fixed text, and on a
                // match the reply is reported as "error" without being parsed.
                if (result.toString() == "Success(string=[])") {
                    val intent = Intent("com.quarivo.dap.api.single.record.response.call.related.data")
                    intent.putExtra("response", "error")
                    if (fragmentManager != null) {
                        // With a null activity there is no context for LocalBroadcastManager, so
                        // the outcome goes unreported.
                        LocalBroadcastManager.getInstance(fragmentManager).sendBroadcast(intent)
                    }
                } else {
                    // If parsing or the lookups throw, "error" is sent and the document is
                    // not opened.
                    try {

                        val jsonTransformed = gson.fromJson(result.string, RelatedDataSearch::class.java)
                        for(jsonString in jsonTransformed){
                            // This first lookup result is only logged; the decision below calls
                            // hasFormData again.
                            val exists = formMetadataLogger.hasFormData(jsonString.Uid)
                            Log.v("TAGRECORD",exists.toString())
                            // For example, if the search returns two Uids and one is already held,
                            // one Uid is added and shouldRefresh becomes true.
                            if(!formMetadataLogger.hasFormData(jsonString.Uid)){
                                formMetadataLogger.recentFormUids.add(jsonString.Uid)
                                formMetadataLogger.shouldRefresh = true
                            }
                        }
                            Log.v("TAGRECORD1", formMetadataLogger.recentFormUids.size.toString())
                            // In that example the size is 1, so the document opens and no
                            // broadcast is sent; if both were held, the size is 0 and "success" is
                            // broadcast.
                            if(formMetadataLogger.recentFormUids.size != 0){
                                formMetadataLogger.openDocument(
                                    formUr,
                                    "",
                                    true,
                                    fragmentManager,
                                    false,
                                    false
                                )
                            } else {
                                val intent = Intent("com.quarivo.dap.api.single.record.response.call.related.data")
                                intent.putExtra("response", "success")
                                if (fragmentManager != null) {
                                    LocalBroadcastManager.getInstance(fragmentManager).sendBroadcast(intent)
                                }
                            }
                        }catch (e: Exception) {
                            // Failures while reading the search result are reported as "error"
                            Log.e("TAGRECORD", "Reading the search result failed", e)
                            val intent = Intent("com.quarivo.dap.api.single.record.response.call.related.data")
                            intent.putExtra("response", "error")
                            if (fragmentManager != null) {
                                LocalBroadcastManager.getInstance(fragmentManager).sendBroadcast(intent)
                            }
                        }
                    } }
            is Result.ErrorResult -> {
                // A failed request is reported the same way as a reply that cannot be read.
                val intent = Intent("com.quarivo.dap.api.single.record.response.call.related.data")
                intent.putExtra("response", "error")
                if (fragmentManager != null) {
                    LocalBroadcastManager.getInstance(fragmentManager).sendBroadcast(intent)
                }
            }
            else -> {
                // Any other Result subtype is also treated as "error".
                val intent = Intent("com.quarivo.dap.api.single.record.response.call.related.data")
                intent.putExtra("response", "error")
                if (fragmentManager != null) {
                    LocalBroadcastManager.getInstance(fragmentManager).sendBroadcast(intent)
                }
            }
        }


    }
}
