package com.quarivo.mobilepro.dap

import api.ApiService
import auth.LoginService
import app.core.HttpClient as SessionManager
import com.google.gson.Gson
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxBatch
import com.quarivo.mobilepro.data.common.LocationEntity
import com.quarivo.mobilepro.data.common.UserEntity
import app.form.FormDataDao
import app.form.OutboxBatchSync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

class DapSyncManager : CoroutineScope, KoinComponent {

    /**
     * No dispatcher is given, so launches run on Dispatchers.Default, and one failing child does
     * not cancel the others.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob()

    private val service: ApiService by inject()
    private val outboxBatchSync: OutboxBatchSync by inject()
    private val formDataDao: FormDataDao by inject()
    private val otherFormDataDao: FormDataDao by inject()
    private val summaryService: DapSummaryService by inject()
    private val gson: Gson by inject()

    fun scheduleCheck() {
        launch {
            // Waits 300 ms before checking the outbox.
            delay(300)
            checkOutbox(this@DapSyncManager)
        }
    }

    fun startUpload() {
        launch {
            // Without a CoroutineExceptionHandler in the context, an escaping exception would
            // reach the thread's uncaught exception handler.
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

    suspend fun upload() {
        summaryService.upload()
    }

    suspend fun check() {
        summaryService.check()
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
    ): LoginService.Listener = object : LoginService.Listener {

        override fun onError(code: Int, message: String?) {
            Timber.d("Token Generation  error: $message")
            failedBatch.authToken = null
            // Every outcome clears the refreshing flag and the callback, and failures drop the
            // stored token.
            sessionManager.setRefreshingToken(false)
            sessionManager.setTokenCallback(null)
        }

        override fun onSuccess(code: Int, user: UserEntity?, location: LocationEntity?) {
            Timber.d("Token Generation Successful")
            failedBatch.authToken = sessionManager.authToken
            sessionManager.setRefreshingToken(false)
            sessionManager.setTokenCallback(null)
        }

        override fun onResult(code: Int, success: Boolean) {
            // Only code 200 with success counts; any other code or success false takes the error
            // branch.
            if (code == 200 && success) {
                Timber.d("Token Generation Successful")
                batch.authToken = sessionManager.authToken
                sessionManager.setRefreshingToken(false)
                sessionManager.setTokenCallback(null)
                // Runs in this manager's scope on IO, giving every stored batch of the same
                // location and user the refreshed token and persisting each one.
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
                sessionManager.setTokenCallback(null)
            }
        }
    }
}
