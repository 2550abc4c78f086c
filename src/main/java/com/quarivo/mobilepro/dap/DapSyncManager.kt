/*
 * Uploads DAP outbox batches to a server and polls the state of batches already sent, applying
 * finished results to local form data. upload() posts each batch returned by
 * getNextBatchInStatus1Or5 and marks it Uploaded or Declined; check() sends a GET for each batch
 * returned by getNextBatchInStatus2Or3. Both hand any parsed answer to applyStatus, which either
 * marks the batch InProgress or, once it is Completed, stores returned records, reports each
 * outcome through the state LiveData and removes the batch. All launched work runs as children of
 * one SupervisorJob, so stop() cancels it together.
 */
package com.quarivo.mobilepro.dap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import api.ApiService
import api.Result.ErrorResult
import api.Result.SuccessResult
import app.core.AppConfig
import app.core.SecurityProvider
import app.core.HttpClient as SessionManager
import com.google.gson.Gson
import com.quarivo.mobilepro.dap.store.entities.outbox.BatchStatus
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxBatch
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxBatchStatus
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxUpdatedEntityInfo
import com.quarivo.mobilepro.data.common.LocationEntity
import com.quarivo.mobilepro.data.common.UserEntity
import app.form.FormDataDao
import app.form.OutboxBatchSync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import kotlin.coroutines.CoroutineContext
import java.util.Date

class DapSyncManager : CoroutineScope, KoinComponent, DapObservableFacade {

    /**
     * With a SupervisorJob, one failing child does not cancel its siblings or the scope. No
     * dispatcher is given, so launch runs on Dispatchers.Default.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob()

    private val service: ApiService by inject()
    private val outboxBatchSync: OutboxBatchSync by inject()
    private val formDataDao: FormDataDao by inject()
    private val otherFormDataDao: FormDataDao by inject()
    private val gson: Gson by inject()

    /** Sync messages for the screens ("DAP outbox uploaded", ...). */
    private val events = SingleLiveEvent<String>()

    /** One entry for every record the server has answered for. */
    private val state = MutableLiveData<DapOutboxUpdatedEntityInfo>()

    override fun start() {
        startUpload()
    }

    override fun stop() {
        // Only the children are cancelled; the job itself stays active, so start() can launch new
        // work afterwards.
        coroutineContext.cancelChildren()
    }

    override fun getEvents(): SingleLiveEvent<String> = events

    override fun getState(): LiveData<DapOutboxUpdatedEntityInfo> = state

    fun scheduleCheck() {
        launch {
            // Waits 300 ms before checking. Unlike startCheck, an exception from check() is not
            // caught here and only fails this child.
            delay(300)
            checkOutbox(this@DapSyncManager)
        }
    }

    fun startUpload() {
        launch {
            try {
                upload()
            } catch (e: Throwable) {
                Timber.e(e, "outboxDataUploader.upload() throws")
            }
        }
    }

    fun startCheck() {
        launch {
            try {
                check()
            } catch (e: Throwable) {
                Timber.e(e, "outboxDataUploader.check() throws")
            }
        }
    }

    fun scheduleCheckAfterUpload() {
        launch {
            delay(300)
            Timber.d("Start check after upload")
            checkOutbox(this@DapSyncManager)
        }
    }

    /**
     * Sends every batch that is ready (or was declined before) to the DAP sync endpoint, once per
     * call; the answer carries each record's result, which is applied at once.
     */
    suspend fun upload() {
        // Tracks uids already tried in this call. A Declined batch can come back from the same
        // query, and the second sighting of a uid ends the loop, so each batch is sent at most
        // once per call.
        val sent = mutableSetOf<String>()
        while (true) {
            val batch = outboxBatchSync.getNextBatchInStatus1Or5() ?: break
            if (!sent.add(batch.uid)) break
            // The stored entities are attached before serialising, so the request body carries the
            // batch's records.
            batch.values = ArrayList(outboxBatchSync.getEntitiesByBatchId(batch.uid))
            batch.lastUploadDate = Date()
            val result = service.requestWithResult(
                "${AppConfig.getInstance().getDapApiUrl()}/sync/new", "POST",
                gson.toJson(batch), batch.authToken?.takeIf { it.isNotEmpty() }
            )
            if (result is SuccessResult) {
                batch.batchStatus = BatchStatus.Uploaded
                outboxBatchSync.insertBatch(batch)
                // If the body parses to null, no status is applied and the batch stays Uploaded
                // until a later check().
                gson.fromJson(result.text, DapOutboxBatchStatus::class.java)?.let { applyStatus(batch, it) }
            } else {
                batch.batchStatus = BatchStatus.Declined
                batch.noOfSyncFailed += 1
                // A failure that is not an ErrorResult is recorded with response code 0.
                batch.responseCode = (result as? ErrorResult)?.errorCode ?: 0
                outboxBatchSync.insertBatch(batch)
            }
        }
        // Posted whenever any batch was attempted, even if every one was declined.
        if (sent.isNotEmpty()) events.postValue("DAP outbox uploaded")
    }

    /** Asks the server for the state of every batch sent and not finished yet. */
    suspend fun check() {
        val checked = mutableSetOf<String>()
        while (true) {
            val batch = outboxBatchSync.getNextBatchInStatus2Or3() ?: break
            // The same guard as in upload(): each batch is polled at most once per call.
            if (!checked.add(batch.uid)) break
            val result = service.requestWithResult(
                "${AppConfig.getInstance().getDapApiUrl()}/sync/batch/${batch.uid}/status", "GET", null,
                batch.authToken?.takeIf { it.isNotEmpty() }
            )
            // A failed request leaves the batch unchanged, so the next check() polls it again.
            if (result is SuccessResult) {
                gson.fromJson(result.text, DapOutboxBatchStatus::class.java)?.let { applyStatus(batch, it) }
            }
        }
    }

    // A completed batch hands each record's stored copy and result code on and leaves the outbox.
    private suspend fun applyStatus(batch: DapOutboxBatch, status: DapOutboxBatchStatus) {
        // Compared ignoring case. Any other status keeps the batch and marks it InProgress, so
        // check() will poll it again.
        if (!status.status.equals("Completed", true)) {
            batch.batchStatus = BatchStatus.InProgress
            outboxBatchSync.insertBatch(batch)
            return
        }
        val entities = outboxBatchSync.getEntitiesByBatchId(batch.uid)
        status.batch?.forEach { response ->
            val entity = entities.firstOrNull { it.uid == response.entryId || it.originalEntityId == response.entityId }
            // Returned JSON is stored only when that record's response code is 200.
            response.updatedJsonEntity?.let { if (response.responseCode == 200) formDataDao.insertFormData(it) }
            // LiveData.value may only be set on the main thread, so each response switches there
            // to report its own value.
            withContext(Dispatchers.Main) {
                state.value = DapOutboxUpdatedEntityInfo(entity?.formId ?: "", response.entityId, response.responseCode)
            }
        }
        // The entities are removed before the batch record itself.
        outboxBatchSync.deleteEntitiesByBatchId(batch.uid)
        outboxBatchSync.deleteBatch(batch)
    }

    private suspend fun CoroutineScope.checkOutbox(manager: DapSyncManager) {
        manager.check()
    }

    /**
     * Listener for a token request: on success the new token is stored on the batch
     * and copied to every outbox batch of the same location and user.
     */
    private fun createTokenListener(
        failedBatch: DapOutboxBatch,
        sessionManager: SessionManager,
        batch: DapOutboxBatch
    ): SecurityProvider.LogonCallback = object : SecurityProvider.LogonCallback {

        // Here the token is only cleared on the in-memory failedBatch, and nothing is written to
        // the store.
        override fun onFailure(code: Int, message: String?) {
            Timber.d("Token Generation  error: $message")
            failedBatch.authToken = null
            // Every branch resets the refreshing flag and removes the callback, so a later token
            // request can register again.
            sessionManager.setRefreshingToken(false)
            sessionManager.setCallback(null)
        }

        override fun onSuccess(code: Int, user: UserEntity?, location: LocationEntity?) {
            Timber.d("Token Generation Successful")
            failedBatch.authToken = sessionManager.authToken
            sessionManager.setRefreshingToken(false)
            sessionManager.setCallback(null)
        }

        override fun onComplete(code: Int, success: Boolean) {
            if (code == 200 && success) {
                Timber.d("Token Generation Successful")
                batch.authToken = sessionManager.authToken
                sessionManager.setRefreshingToken(false)
                sessionManager.setCallback(null)
                // Runs in the manager's scope, so stop() also cancels this copy. For example,
                // three stored batches with the same locationId and userId each get the new token
                // and are written back.
                launch(Dispatchers.IO) {
                    val batches = outboxBatchSync.getBatchesByLocationAndUser(batch.locationId, batch.userId)
                    for (item in batches) {
                        item.authToken = batch.authToken
                        outboxBatchSync.insertBatch(item)
                    }
                }
            } else {
                Timber.d("Token Generation  error: $code")
                failedBatch.authToken = null
                sessionManager.setRefreshingToken(false)
                sessionManager.setCallback(null)
            }
        }
    }
}
