/*
 * Pulls form data records from the server, saves them locally and starts attachment uploads for
 * forms with a MultipleActionItem control. The three public fetch methods check read permission,
 * build a data/list query from a local record's createdDate or the current time, and pass it to
 * downloadAndParse. downloadAndParse parses the JSON, fixes up file entries through processFile,
 * marks each record synced and inserts it inside a Room transaction. The shared count field is
 * only logged.
 */
package com.quarivo.mobilepro.dap

import android.util.Log
import androidx.room.withTransaction
import api.ApiService
import app.core.AppConfig
import app.core.DateRangeFilter
import app.form.FormContentDao
import app.form.FormDao
import app.form.FormDataDao
import logging.Logger
import com.google.gson.Gson
import com.quarivo.mobilepro.dap.store.DapDatabase
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFileInfo
import com.quarivo.mobilepro.dap.store.entities.metadata.DapRepeaterValue
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataResponseHolder
import com.quarivo.mobilepro.data.base.BaseEntity
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Koin supplies every collaborator lazily, so the objects are resolved on first use rather than at
 * construction.
 */
class SyncRepositoryImpl : KoinComponent, DapApiService {
    private val api by inject<ApiService>()
    private val repository by inject<FormDataDao>()
    private val formRepository by inject<FormDao>()
    private val imageProcessor by inject<DapRepository2>()
    private val gson by inject<Gson>()
    private val database by inject<DapDatabase>()
    private val syncHelper by inject<DapSummaryService>()
    private val contentSource by inject<FormContentDao>()
    private var count: Int = 0

    /**
     * onDone defaults to a no-op, so callers here never get a completion signal.
     */
    private fun syncItems(formDataUids: List<String>, onDone: () -> Unit = {}) {
        syncHelper.uploadAttachments(formDataUids, onDone)
    }

    /**
     * Works in place on the DapFileInfo. A type ending in ".jpeg", ".jpg" or ".png" is passed to
     * imageProcessor.deleteFile, and the check is case-sensitive, so "IMG.JPG" is skipped. After
     * that the entry gets a random UUID fileId if it has none.
     */
    private suspend fun processFile(file: DapFileInfo) {
        suspend fun deleteFile(model: DapFileInfo) {
            if (model.type?.endsWith(".jpeg") == true || model.type?.endsWith(".jpg") == true || model.type?.endsWith(".png") == true) {
                imageProcessor.deleteFile(model)
            }
        }

        fun generateId(model: DapFileInfo) {
            if (model.fileId.isNullOrEmpty()) {
                model.fileId = UUID.randomUUID().toString()
            }
        }
        deleteFile(file)
        generateId(file)
    }

    /**
     * Swallows every failure, including request, String cast, JSON parsing and transaction errors,
     * by logging it. A caller cannot tell a failed sync from a successful one.
     */
    private suspend fun downloadAndParse(
        queryURL: String,
        method: String,
        forcedUpdate: Boolean? = false
    ) {
        suspend fun processResponse(result: String) {
            val model = gson.fromJson(result, FormDataResponseHolder::class.java)
            database.withTransaction {
                // File entries sit either directly in a list value typed "Files" or in a
                // "Repeater" list whose objects hold "Files" values. Both shapes are walked, and
                // values that are not lists are skipped.
                model.data?.forEach {
                    it.values.forEach { jsonValue ->
                        if (jsonValue.value is java.util.ArrayList<*>) {
                            if (jsonValue.valueDataType == "Repeater") {
                                (jsonValue.value as java.util.ArrayList<DapRepeaterValue>).forEach { repeaterObject ->
                                    repeaterObject.values?.forEach { repeaterItem ->
                                        if (repeaterItem.valueDataType == "Files") {
                                            (repeaterItem.value as java.util.ArrayList<DapFileInfo>).forEach { processFile(it) }
                                        }
                                    }
                                }
                            } else if (jsonValue.valueDataType == "Files") {
                                (jsonValue.value as java.util.ArrayList<DapFileInfo>).forEach { fileInfo ->
                                    processFile(fileInfo)
                                }
                            }
                        }
                    }
                    // These flags are set after processFile has mutated the file objects inside
                    // it.values. The inserted record therefore carries any newly generated
                    // fileIds.
                    it.isSynced = true
                    it.isDownloadedFromSingleAPI = false
                    repository.insertFormData(it)

                    // This check runs once per record inside the open transaction. A response with
                    // 20 records for such a form starts 20 separate single-uid uploads.
                    if (hasMultipleActionItem(it.formUid)) {
                        count++
                        syncItems(mutableListOf(it.uid))
                        Log.d("SyncActionItem: ", "Count = $count")
                    }
                }
            }
            database.withTransaction {
                model.deleted?.forEach { uid ->
                    repository.getFormData(uid)
                }
            }
        }
        try {
            val response = api.request(queryURL, method, null) as String
            processResponse(response)
        } catch (e: Exception) {
            Logger.log("downloadAndParse throws $e")
        }
    }

    /**
     * Asks for up to 20 records dated up to now, formatted as UTC.
     */
    private suspend fun downloadDataList(formUid: String, forcedUpdate: Boolean?) {
        val queryURL = "${AppConfig.current().serverUrl}/data/list/?formUid=$formUid&dateTo=${BaseEntity.getDateFormatWithTimeWithUTC().format(
            Date()
        )}&limit=20"
        downloadAndParse(queryURL, "GET", forcedUpdate)
    }
    /**
     * Returns false when the form has no stored content. Otherwise it checks each section's
     * controls for a controlType equal to "MultipleActionItem", ignoring case, and stops at the
     * first match. The result comes from the captured flag, not from the outer any call.
     */
    private suspend fun hasMultipleActionItem(formUid: String?): Boolean {
        var hasActionItem = false

        val content = contentSource.getFormContentByUid(formUid)
        content?.sections?.any { section ->
            section.controls.any { control ->
                if ("MultipleActionItem".equals(control.controlType, ignoreCase = true)) {
                    hasActionItem = true

                    return@any true
                }
                false
            }
        }
        return hasActionItem
    }
    /**
     * Uses the createdDate of the record for the first uid as dateFrom. The upload step runs even
     * when list is empty, because it sits outside the isNotEmpty check.
     */
    override suspend fun fetchDocumentList(formUid: String) {
        formRepository.findFormByName(formUid)?.userPermissions?.let { permissions ->
            if (permissions.canReadData) {
                val list = repository.updateFormData(formUid, null, null)
                if (list.isNotEmpty()) {
                    val lastModified = repository.deleteFormData(list.first())
                    lastModified?.createdDate?.let {
                        val queryURL =
                            "${AppConfig.current().serverUrl}/data/list/?formUid=$formUid&dateFrom=${BaseEntity.getDateFormatWithTimeWithUTC().format(
                                it
                            )}&limit=20"
                        downloadAndParse(queryURL, "GET")
                    }
                }
                if (hasMultipleActionItem(formUid)) {
                    count++
                    syncItems(list)
                    Log.d("SyncActionItem: ", "Count = $count")
                }
            }
        }
    }
    /**
     * Same as fetchDocumentList, but it uses the last uid's record and sends its date as dateTo.
     */
    override suspend fun fetchDocumentDetails(formUid: String) {
        formRepository.findFormByName(formUid)?.userPermissions?.let { permissions ->
            if (permissions.canReadData) {
                val list = repository.updateFormData(formUid, null, null)
                if (list.isNotEmpty()) {
                    val lastModified = repository.deleteFormData(list.last())
                    lastModified?.createdDate?.let {
                        val queryURL =
                            "${AppConfig.current().serverUrl}/data/list/?formUid=$formUid&dateTo=${BaseEntity.getDateFormatWithTimeWithUTC().format(
                                it
                            )}&limit=20"
                        downloadAndParse(queryURL, "GET")
                    }
                }
                if (hasMultipleActionItem(formUid)) {
                    count++
                    syncItems(list)
                    Log.d("SyncActionItem: ", "Count = $count")
                }
            }
        }
    }

    override suspend fun submitDocument(formUid: String, allData: Boolean?, fetchSubs: Boolean?) {
        // The body runs in GlobalScope and is awaited at once, so the caller still suspends until
        // it finishes.
        GlobalScope.async {
            formRepository.findFormByName(formUid)?.userPermissions?.let { permissions ->
                if (permissions.canReadData) {
                    val list = repository.updateFormData(formUid, null, null)
                    if (list.isEmpty()) {
                        // With no local records, it falls back to the latest 20 records up to now.
                        downloadDataList(formUid, allData)
                    } else {
                        // A non-empty list needs fetchSubs to be non-null, because !! throws
                        // otherwise. A true value skips downloading entirely.
                        if (!fetchSubs!!) {
                            val newItem = repository.deleteFormData(list.first())
                            val oldItem = repository.deleteFormData(list.last())
                            if (newItem?.createdDate != null && oldItem?.createdDate != null) {
                                val startOfDay =
                                    DateRangeFilter.DateRanges.startOfDay(Date())
                                val endOfDay = DateRangeFilter.DateRanges.endOfDay(Date())

                                // Example: the last record was created today at 08:00. startOfDay
                                // is before that, so fromDate is the local start of day. If it was
                                // created yesterday, fromDate is its UTC createdDate.
                                val fromDate =
                                    if (startOfDay.before(oldItem.createdDate!!)) {
                                        BaseEntity.getDateFormatWithTime().format(startOfDay)
                                    } else {
                                        BaseEntity.getDateFormatWithTimeWithUTC().format(oldItem.createdDate!!)
                                    }
                                // If the first record is dated before today, toDate is the local
                                // end of day. Otherwise it is that record's UTC createdDate.
                                val toDate =
                                    if (startOfDay.after(newItem.createdDate!!)) {
                                        BaseEntity.getDateFormatWithTime().format(endOfDay)
                                    } else {
                                        BaseEntity.getDateFormatWithTimeWithUTC().format(newItem.createdDate!!)
                                    }

                                // Unlike the other queries, this URL has no limit parameter.
                                val queryURL =
                                    "${AppConfig.current().serverUrl}/data/list/?formUid=$formUid&dateFrom=$fromDate&dateTo=$toDate"
                                downloadAndParse(queryURL, "GET", allData)
                            } else {
                                // Used when either boundary record or its createdDate is missing.
                                downloadDataList(formUid, false)
                            }
                        }
                    }
                    if (hasMultipleActionItem(formUid)) {
                        count++
                        syncItems(list)
                        Log.d("SyncActionItem: ", "Count = $count")
                    }
                }
            }
        }.await()
    }
}
