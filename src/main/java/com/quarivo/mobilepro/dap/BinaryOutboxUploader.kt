/*
 * Uploads queued binary attachments and file deletions from a local outbox to the server, one
 * entry per pass. uploadPendingEntries takes the next pending entry, removes it from the outbox
 * and then either uploads its file, sends a delete, or hands it back unchanged; each branch writes
 * the entry back. A successful upload writes the server's file id into the stored form data and
 * posts a BinaryDapOutboxResponse to the LiveData returned by getLoadingState. A mutex keeps
 * passes from overlapping, and each pass that finds an entry schedules the next. A 401 makes
 * refreshAuthToken log in again and copy the new token to every entry of that location and user.
 */
package com.quarivo.mobilepro.dap

import androidx.lifecycle.LiveData
import api.ApiService
import api.Result
import app.core.AppConfig
import app.core.HttpClient
import app.core.LocationManager
import app.core.ModuleSyncManager
import app.core.SecureSettings
import app.core.SecurityProvider
import scope.CoroutineScopeOwner
import app.form.BinaryOutboxDao
import app.form.FormDataDao
import logging.Logger
import com.quarivo.mobilepro.PmapApplication
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControlValue
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFileInfo
import com.quarivo.mobilepro.dap.store.entities.metadata.DapRepeaterValue
import com.quarivo.mobilepro.dap.store.entities.outbox.BinaryDapOutboxResponse
import com.quarivo.mobilepro.dap.store.entities.outbox.BinaryOutboxStatus
import com.quarivo.mobilepro.dap.store.entities.outbox.DapBinaryOutboxEntity
import com.quarivo.mobilepro.dap.store.entities.outbox.OutboxAction
import com.quarivo.mobilepro.data.common.LocationEntity
import com.quarivo.mobilepro.data.common.UserEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.json.JSONArray
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.File
import java.util.Date

class BinaryOutboxUploader : KoinComponent, DapViewModelBase, CoroutineScopeOwner {

    private val apiService by inject<ApiService>()
    private val outboxDao by inject<BinaryOutboxDao>()
    private val formRepository by inject<FormDataDao>()
    private val fileUploader by inject<DapRepository2>()
    /**
     * Only one uploadPendingEntries pass runs at a time; callers that find the lock held return at
     * once instead of waiting.
     */
    private val uploadMutex = Mutex()
    private val userEntity by inject<UserEntity>()

    override fun getLoadingState(): LiveData<BinaryDapOutboxResponse> {
        return responseLiveData
    }

    private val responseLiveData = SingleLiveEvent<BinaryDapOutboxResponse>()

    override fun clearErrors() {
        // Runs a single pass, and only while the HTTP client is authenticated.
        if (HttpClient.getInstance().isAuthenticated)
            launch(Dispatchers.IO) {
                uploadPendingEntries()
            }
    }

    override fun refresh() {
        // Polls every 10 seconds until authentication is lost; errors are caught in uploadSafely,
        // so a failing pass does not end the loop.
        launch(Dispatchers.IO) {
            while (HttpClient.getInstance().isAuthenticated) {
                uploadSafely(this@BinaryOutboxUploader)
                delay(10000)
            }
        }
    }

    /**
     * Logs in again with the entry's stored user name and decrypted password, and marks the client
     * as generating a token while this runs.
     */
    private fun refreshAuthToken(dapOutboxItem: DapBinaryOutboxEntity) {
        val httpClient = HttpClient.getInstance()
        httpClient.setTokenGenerating(true)
        httpClient.setLocationId(dapOutboxItem.locationId.toString());
        SecurityProvider.getInstance().loginWithCredentials(object : SecurityProvider.LogonCallback {
            override fun onSuccess(statuscode: Int, userEntity: UserEntity?, locationEntity: LocationEntity?) {
            }

            override fun onFailure(statuscode: Int, msg: String?) {
            }

            override fun onComplete(statuscode: Int, success: Boolean) {
                if ((statuscode == 200) && success) {
                    Logger.logInfo("Token Generation Successful");

                    // Takes the token the client now holds and writes it to this entry and to
                    // every outbox entry with the same location and user, so later retries of
                    // those entries send it.
                    dapOutboxItem.authToken = httpClient.getAuthToken()

                    httpClient.setTokenGenerating(false)
                    httpClient.setCallback(null)
                    launch(Dispatchers.IO) {
                        // Each entry is deleted and then inserted again to replace the stored row.
                        outboxDao.delete(dapOutboxItem)
                        outboxDao.insert(dapOutboxItem)
                        val items = outboxDao.getByLocationAndUser(dapOutboxItem.locationId, dapOutboxItem.userId);
                        for (entry in items) {
                            entry.authToken = dapOutboxItem.authToken;
                            outboxDao.delete(entry)
                            outboxDao.insert(entry)
                        }
                    }
                } else {
                    Logger.logInfo("Token Generation  error: $statuscode");
                    // On failure the entry's token is cleared and the client's token-generating
                    // flag is reset, so a later 401 can start another login.
                    dapOutboxItem.authToken = null;
                    httpClient.setTokenGenerating(false);
                    httpClient.setCallback(null);
                }
            }
        }, dapOutboxItem.uName, SecureSettings.getInstance().decrypt(dapOutboxItem.uPass, "LastPassword"))
    }

    /**
     * Sends a delete request for the entry's file info and records the outcome on the entry:
     * Completed on success, Declined with a new upload date on error. The entry is re-inserted in
     * both cases because uploadPendingEntries removed it before this call.
     */
    private suspend fun sendDapEntity(apiUrl: String, dapOutboxItem: DapBinaryOutboxEntity, authToken: String?, refreshToken: Boolean) {
        when (val result = apiService.submitForm(apiUrl, dapOutboxItem.fileInfoUid, dapOutboxItem.formUid, dapOutboxItem.parentUid, dapOutboxItem.controlUid, dapOutboxItem.name, authToken)) {
            is Result.SuccessResult -> {
                dapOutboxItem.uploadStatus = BinaryOutboxStatus.Completed
                outboxDao.insert(dapOutboxItem)
            }
            is Result.ErrorResult -> {
                dapOutboxItem.uploadStatus = BinaryOutboxStatus.Declined
                dapOutboxItem.lastUploadDate = Date()
                outboxDao.insert(dapOutboxItem)
                
                // A 401 starts a new login here whatever the refreshToken argument is.
                if (401 == result.errorCode) {
                    refreshAuthToken(dapOutboxItem);
                }

            }
            else -> {}
        }

    }

    /**
     * Asks the server to cancel a file by id. Success, a 404 and any other result are only logged,
     * so callers continue either way.
     */
    suspend fun cancelUpload(fileId: String) {
        var apiPath = AppConfig.getInstance().getBaseUrl() + "/files/cancel/" + fileId;
        when (val result = apiService.requestWithResult(apiPath, "DELETE", null, null)) {
            is Result.SuccessResult -> {
                Logger.logInfo("Successfull")
            }
            is Result.ErrorResult -> {
                if (result.errorCode == 404) {
                    Logger.logInfo("File not found on server")
                }
            } else -> Logger.logInfo("unreached")
        }
    }

    /**
     * Takes the form's data out of the repository, sets the server file id on the matching
     * attachment, and stores the form data again. A 406 cancels the upload on the server and
     * stores "406" as the file id.
     */
    private suspend fun handleUploadResponse(fileId: String, dapOutboxItem: DapBinaryOutboxEntity, statusCode: Int) {
        var formData = formRepository.deleteFormData(dapOutboxItem.parentUid);
        
        var controlValue: DapControlValue? = null;
        
        if (!dapOutboxItem.isRepeaterAttachment) {
            // A plain attachment sits directly in the form's values under the entry's control uid.
            controlValue = formData?.values?.firstOrNull { it.controlUid == dapOutboxItem.controlUid }
        } else {
            // For a repeater attachment, the repeater control's value is a list of rows; the row
            // at repeaterPostion holds the attachment control.
            var repeaterValue = formData?.values?.firstOrNull { it.controlUid == dapOutboxItem.repeaterUid };
            val repeaterControls = repeaterValue?.value as ArrayList<DapRepeaterValue>?
            var rowControls = repeaterControls?.get(dapOutboxItem.repeaterPostion);
            controlValue = rowControls?.values?.firstOrNull { it.controlUid == dapOutboxItem.controlUid };
        }

        // With no matching control or an empty value there is nothing to update, but the form data
        // removed above is inserted again so it is not lost.
        if (formData == null || controlValue?.value == null || controlValue.value == "") {
            if (formData != null) formRepository.insertFormData(formData)
            return;
        }

        val fileInfos = controlValue.value as ArrayList<DapFileInfo>;

        val currentFileInfo = fileInfos.firstOrNull { it.uid == dapOutboxItem.fileInfoUid };

        // Status codes other than 200 and 406 leave the file infos unchanged and still save the
        // form and post the response.
        when (statusCode) {
            200 -> {
                fileInfos!!.filter { it.uid == currentFileInfo?.uid }.forEach { file ->
                    file.fileId = fileId;
                }
            }
            406 -> {
                cancelUpload(dapOutboxItem.fileInfoUid);
                
                fileInfos!!.filter { it.uid == currentFileInfo?.uid }.forEach { file ->
                    file.fileId = "406";
                }
            }
        }
        controlValue.value = fileInfos;
            
        // Swaps the updated control value into the form's list of values, matched by control uid.
        formData.values = formData.values?.map { if ( it.controlUid === controlValue.controlUid ) { controlValue } else {it} } as ArrayList<DapControlValue>
        formRepository.insertFormData(formData);

        val response = BinaryDapOutboxResponse();
        response.fileId = fileId;
        response.fileUid = currentFileInfo?.uid
        response.controlUid = currentFileInfo?.controlUid;
        response.formUid = dapOutboxItem.formUid;

        responseLiveData.postValue(response);
    }

    /**
     * Uploads the file to the upload endpoint, with the entry's file-info, parent and control uids
     * in the query string. The reply is read as a JSON array whose first object carries FileId and
     * StatusCode. For example, a reply with StatusCode 200 and FileId "abc" stores "abc" on the
     * attachment, and a reply with StatusCode 406 cancels the file. Any other status skips the
     * form update, but the entry is still saved and passed to sendBinaryOutbox.
     */
    private suspend fun uploadFile(file: File, dapOutboxItem: DapBinaryOutboxEntity, outboxDao: BinaryOutboxDao, fileUploader: DapRepository2, authToken: String?, refreshToken: Boolean) {
        var apiPath = AppConfig.getInstance().getBaseUrl() + "/files/upload?Uid=" + dapOutboxItem.fileInfoUid + "&ParentUid=" + dapOutboxItem.parentUid + "&ControlUid=" + dapOutboxItem.controlUid;

        when (val result = apiService.uploadFile(apiPath, file, dapOutboxItem.fileInfoUid, dapOutboxItem.formUid, dapOutboxItem.parentUid, dapOutboxItem.controlUid, dapOutboxItem.name, authToken)) {
            is Result.SuccessResult -> {
                try {
                    val jsonUpload = JSONArray(result.text).getJSONObject(0)
                    val fileId = jsonUpload.getString("FileId")
                    val statusCode = jsonUpload.getInt("StatusCode")

                    when {
                        ((statusCode == 200) && !fileId.isNullOrEmpty())
                        -> {
                            handleUploadResponse(fileId, dapOutboxItem, statusCode)
                        }
                        (statusCode == 406)
                        -> {
                            handleUploadResponse("", dapOutboxItem, statusCode)
                        }
                    }
                    outboxDao.insert(dapOutboxItem);
                    fileUploader.sendBinaryOutbox(dapOutboxItem);


                } catch (e: Exception) {
                    e.printStackTrace()
                    outboxDao.insert(dapOutboxItem)
                }
            }
            is Result.ErrorResult -> {
                dapOutboxItem.uploadStatus = BinaryOutboxStatus.Declined
                dapOutboxItem.lastUploadDate = Date()
                outboxDao.insert(dapOutboxItem)

                // refreshToken is true when the global session token was used, so the per-entry
                // login is only tried for entries carrying their own token.
                if ((401 == result.errorCode) && (!refreshToken)) {
                    refreshAuthToken(dapOutboxItem)
                }
            }
            else -> {}
        }
    }

    /**
     * One pass over the outbox; it returns at once if another pass holds the mutex, or if the
     * application's modified flag is not set.
     */
    suspend fun uploadPendingEntries() {

        if (!uploadMutex.tryLock())
            return

        try {
            val dapOutboxItem = outboxDao.getPendingUploads()

            if (!PmapApplication.sharedInstance.modified) {
                return
            }

            if (dapOutboxItem != null) {

                // Responses with code 404 do not count toward the failure limit.
                if (dapOutboxItem.responseCode != 404) {
                    dapOutboxItem.noOfSyncFailed += 1
                }

                // For example, with a limit of 25, an entry whose failure count reaches 26 is no
                // longer uploaded; it is stored again and passed to sendBinaryOutbox.
                val maxRetry = ModuleSyncManager.getInstance().getLongSetting("BatchUnsyncedMaxLimit", 0, 25)

                dapOutboxItem.lastUploadDate = Date()
                val currentLocation = LocationManager.getInstance().getCurrentLocation();
                val currentUser = SecurityProvider.getInstance().getCurrentUser()

                // The entry is removed first; every branch below is responsible for inserting it
                // again.
                outboxDao.delete(dapOutboxItem)

                if (dapOutboxItem.noOfSyncFailed > maxRetry) {
                    outboxDao.insert(dapOutboxItem)
                    fileUploader.sendBinaryOutbox(dapOutboxItem)
                } else if ((dapOutboxItem.action == OutboxAction.ADD) || (dapOutboxItem.action == OutboxAction.UPDATE) ) {
                    val file = fileUploader.retryBinaryOutbox(dapOutboxItem);
                    if (file != null) {
                        // An entry made by the signed-in user at the current location uses the
                        // session's auth_token. Any other entry uses the token saved with it,
                        // which a 401 can renew through refreshAuthToken.
                        val currentRecord = (dapOutboxItem.locationId!! == currentLocation?.Id) && (dapOutboxItem.userId.toLong() == currentUser?.Id)
                        if (currentRecord) {
                            val securityToken = SecureSettings.getInstance().getConfigValue("auth_token");
                            uploadFile(file, dapOutboxItem, outboxDao, fileUploader, securityToken, true)
                        } else {
                            uploadFile(file, dapOutboxItem, outboxDao, fileUploader, dapOutboxItem.authToken, false)
                        }
                    }
                } else if (dapOutboxItem.action == OutboxAction.DELETE ) {
                    val apiPath = "${AppConfig.getInstance().getBaseUrl()}/files"
                    val currentRecord = (dapOutboxItem.locationId!! == currentLocation?.Id) && (dapOutboxItem.userId.toLong() == currentUser?.Id)
                    if (currentRecord) {
                        val securityToken = SecureSettings.getInstance().getConfigValue("auth_token");
                        sendDapEntity(apiPath, dapOutboxItem, securityToken, true)
                    } else {
                        sendDapEntity(apiPath, dapOutboxItem, dapOutboxItem.authToken, false)
                    }
                } else {
                    outboxDao.insert(dapOutboxItem)
                    fileUploader.sendBinaryOutbox(dapOutboxItem)
                }

                
                // Schedules the next pass only when an entry was processed, so an empty outbox
                // ends the chain until clearErrors or refresh start it again. The short delay
                // leaves time for this pass to release the mutex, which the next pass's tryLock
                // needs.
                launch(Dispatchers.IO) {
                    delay(300)
                    uploadSafely(this@BinaryOutboxUploader)
                }
            }

        } finally {
            uploadMutex.unlock()
        }
    }

    /**
     * Catches every Throwable so a failing pass does not end the refresh loop or the follow-up
     * launch; the error is only logged.
     */
    private suspend fun uploadSafely(binaryOutboxUploader: BinaryOutboxUploader) {
        try {
            binaryOutboxUploader.uploadPendingEntries()
        } catch (throwable: Throwable) {
            Logger.logError(throwable, "binaryOutboxDataUploader.upload() throws")
        }
    }
}
