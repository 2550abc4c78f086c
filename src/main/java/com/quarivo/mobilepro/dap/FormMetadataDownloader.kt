package com.quarivo.mobilepro.dap

import kotlinx.coroutines.Dispatchers
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import api.Result
import app.core.AppConfig
import app.core.SecureSettings
import com.quarivo.mobilepro.dap.store.entities.metadata.FormSpecificLookupEntity
import com.quarivo.mobilepro.dap.store.entities.metadata.FormsResponseHolder
import com.quarivo.mobilepro.dap.ui.summery.EmailCopyData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger
import java.util.Date
import org.json.JSONArray

class FormMetadataDownloader : FormRepository {

    private class SourceUidListType : TypeToken<List<String?>?>()

    // Saves each form in its own coroutine; a form that fails to save is deleted again.
    private fun CoroutineScope.syncForms(formsResponse: FormsResponseHolder, lastSync: Date) {
        formsResponse.data.forEachIndexed { index, form ->
            launch(Dispatchers.IO) {
                val uid = form.uid
                try {
                    // Concurrent saves can finish in any order, so the position in the server
                    // response is stored to keep the original form order.
                    form.naturalIndex = index
                    lookupRepo.insertForm(form)
                    SecureSettings.getInstance().setOrClearConfigDate("lastSyncDAP", lastSync)
                    request(uid)
                } catch (cause: Throwable) {
                    Logger.logFailure(cause, "Can't save form $uid")
                    // Any failure, including one from request(uid) after the insert, removes the
                    // form so it is not left half saved.
                    deleteForm(uid)
                }
            }
        }
    }




    // Status is 1 when a data source is already synced or downloaded, -1 when its download failed.
    private suspend fun syncDataSources(dataSources: JSONArray, dataSourceStatus: Ref.IntRef) {
        for (i in 0 until dataSources.length()) {
            val lookupJson = dataSources.getJSONObject(i)
            val lookUpName = lookupJson.getString("Name")
            val lookUpValue = lookupsRepo.findByKey(lookUpName)
            val status = lookupsRepo.findByFormId(lookUpName)
            Logger.logMessage("downloadSingleFormDataSources status  $lookUpName $status")
            // Only a stored status of 0 triggers a download; any other value counts as already
            // done and sets the shared status to 1.
            if (status == 0) {
                Logger.logMessage("downloadSingleFormDataSources started for $lookUpName ")
                val res = formsApi.login(lookUpValue)
                // The shared status is overwritten on every pass, so it ends as the outcome of the
                // last data source handled, not of all of them.
                dataSourceStatus.element = if(res) 1 else -1
                Logger.logMessage("downloadSingleFormDataSources status aft Dwn $res ")
                // No lookup row is written when findByKey returned null, even though the download
                // was still attempted.
                lookUpValue?.let { lookupsRepo.insertLookup(FormSpecificLookupEntity(lookUpName, it, dataSourceStatus.element)) }

            }else{
                dataSourceStatus.element = 1
                continue
            }
            Logger.logMessage("downloadSingleFormDataSources end for $lookUpName ")
        }
    }
    private suspend fun syncCommonLookup(dataSource:  Ref.ObjectRef<String?>, lookUpName: String,  dataSourceStatus: Ref.IntRef): Any? {
        Logger.logMessage("downloadSingleFormDataSources start for ${dataSource.element}")
        return if(lookUpName == "commonLookups"){
            val res:Boolean = syncLookups()
            // On failure the status keeps whatever value the caller passed in, and that value is
            // stored.
            if(res)dataSourceStatus.element = 1
            Logger.logMessage("downloadSingleFormDataSources insert for ${res}")
            lookupsRepo.insertLookup(FormSpecificLookupEntity("commonLookups", dataSource.element, dataSourceStatus.element))
            res
        } else{
            // Returns null when there is no data source, otherwise the result of insertLookup.
            dataSource.element?.let{ data ->
                Logger.logMessage("downloadSingleFormDataSources start for-1 $data")
                val res:Boolean = formsApi.login(data)
                if(res)dataSourceStatus.element = 1
                Logger.logMessage("downloadSingleFormDataSources insert-1 ${res}")
                lookupsRepo.insertLookup(FormSpecificLookupEntity(lookUpName, data, dataSourceStatus.element))
            }
        }
    }

    private suspend fun emailCopyCoroutine(data: EmailCopyData, callback: (EmailACopyResult) -> Unit) {
        val gsonData =
            Gson().toJson(  data)
       Log.d("EmailCopyData: ",gsonData)
        val result = client.requestWithResult("${AppConfig.getInstance().getBaseUrl()}/reports/emailmeacopy", "POST", requestContentJson = gsonData)

        when (result) {
            is Result.SuccessResult -> {
                notifyBoolResult(callback, true)
            }
            is Result.ErrorResult -> {
                Logger.logMessage("emailACopy service inProgress: %s", result.networkError)
                notifyBoolResult(callback, false)
            }
        }
    }

    private suspend fun exportPdfCoroutine(data: EmailCopyData, callback: (ResponseData?) -> Unit) {
        val gsonData =
            Gson().toJson(  data)
        val result = client.fetchResult("${AppConfig.getInstance().getBaseUrl()}/reports/export/pdf", "POST", requestContentJson = gsonData)

        if (result != null && result.isSuccessful) {
            val mimeType = result.body?.contentType()
            // Any response whose type is not PDF, compared without regard to case, reaches the
            // callback as null, the same as a failed request.
            if (mimeType != null && "application/pdf".equals(mimeType.toString(), ignoreCase = true)) {
                notifyDataResult(callback, result.body)
            } else {
                notifyDataResult(callback, null)
            }
        } else {
            notifyDataResult(callback, null)
        }
    }
}
