/*
 * Keeps a local store of DAP forms in step with the server and serves the form-related calls of
 * DapSummaryService. initialize fetches the form list, drops the forms marked deleted and runs
 * deleteSummary for each remaining form; deleteSummary downloads the form's content, collects its
 * lookup names and passes them on. The lookup-name sets are shared mutable state.
 * processFormContent fills them, deleteSummary and showSummaryDialog read them, and
 * insertFormSpecificDataSources and the sync methods turn them into FormSpecificLookupEntity rows,
 * whose status field decides which sources are downloaded later. Record opening, email copy, PDF
 * export and calendar action-item sync run on IO coroutines and report back on the main thread.
 */
package com.quarivo.mobilepro.dap

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.room.withTransaction
import timber.log.Timber
import app.calendar.CalendarActionItemRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.mobilepro.dap.store.DapDatabase
import com.quarivo.mobilepro.dap.store.entities.DapLookupNames
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControlValue
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFileInfo
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormContent
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormData
import com.quarivo.mobilepro.dap.store.entities.metadata.FormSpecificLookupEntity
import com.quarivo.mobilepro.dap.store.entities.metadata.FormsResponseHolder
import com.quarivo.mobilepro.dap.ui.summery.EmailCopyData
import com.quarivo.mobilepro.ui.main.barcode.BarcodeFragment
import app.core.AppConfig
import app.core.LocationResetManager
import app.core.SecureSettings
import app.form.FormContentDao
import app.form.FormDao
import app.form.FormDataDao
import app.form.FormSpecificLookupDao
import app.form.FormViewDao
import api.ApiService
import api.Result as NetworkResult
import org.json.JSONArray
import org.json.JSONObject
import scope.CoroutineScopeOwner
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import android.util.Log
import api.Result
import kotlin.jvm.internal.Ref
import logging.Logger
import java.util.Date

/**
 * Unqualified launch calls run in the coroutine scope this class gets through its supertypes, so
 * the work they start is tied to that scope and not to the caller.
 */
class FormMetadataDownloader : KoinComponent, DapSummaryService, CoroutineScopeOwner {
    companion object

    /**
     * Every `by inject()` field is a Koin lazy delegate. It is resolved on first access, so a
     * missing binding shows up when the field is first used, not when the object is built.
     */
    internal val httpClient: ApiService by inject()
    private val formsApi: DapUserService by inject()
    private val dataSourceApi: DapApiService by inject()
    private val formRepository: FormContentDao by inject()
    internal val dataRepository: FormDataDao by inject()
    private val lookupRepository: FormDao by inject()
    internal val gson: Gson by inject()
    internal val formStore: FormViewDao by inject()
    private val lookupsRepository: FormSpecificLookupDao by inject()
    /**
     * When set, the next openDocument call drops the last entry of recentFormUids and reopens the
     * entry before it for comparison, then clears the flag.
     */
    internal var shouldRefresh: Boolean = false
    internal val database: DapDatabase by inject()

    /**
     * Receives the "Refresh Home Screen" and "Forms downloaded" messages and is returned by
     * getProgressEvents.
     */
    private val progressEvents = SingleLiveEvent<String>()
    /**
     * Receives a form uid after each summary fetch or per-form download and is exposed through
     * observeProgress.
     */
    private val downloadedForms = SingleLiveEvent<String>()

    /**
     * Collects lookup names from processFormContent. deleteSummary serializes and clears it after
     * each form, and showSummaryDialog stores whatever it holds at that moment.
     */
    private val dataSources: MutableSet<DapLookupNames> = mutableSetOf()
    /**
     * Cleared at the start of every section and after each system-defined control with a data
     * source, so each stored entry holds only the names added since the last clear.
     */
    private val savedDataSources: MutableSet<DapLookupNames> = mutableSetOf()
    /**
     * Names from sections that are not system-defined. processFormContent clears this set on
     * entry, and insertFormSpecificDataSources stores what is left after subtracting
     * knownFormSources.
     */
    var pendingFormSources: MutableSet<DapLookupNames> = mutableSetOf()
        private set
    /**
     * Names from system-defined sections. No code here clears this set, so it keeps growing across
     * forms for the life of the object and is written as the "commonLookups" entry.
     */
    var knownFormSources: MutableSet<DapLookupNames> = mutableSetOf()
        private set

    /**
     * initialize only uses tryLock, so a call made while another download is running is skipped,
     * not queued.
     */
    private val mutex = Mutex()
    internal var retryCount: Int = 0
    /**
     * Set only inside initialize, to the time taken before the per-form downloads started.
     */
    internal var lastSyncDate = Calendar.getInstance().time
    internal var recentFormUids: ArrayList<String> = ArrayList()
    var commonLookupsJson: String? = null

    /**
     * The "recordUid_NOtAvailable" flag is written even when activity is null; only the broadcast
     * needs an activity.
     */
    internal fun sendRecordNotAvailable(activity: FragmentActivity?) {
        SecureSettings.getInstance().setKeyValue("recordUid_NOtAvailable", "YES")
        val byteBufferVersionIntent = Intent("com.quarivo.dap.api.single.record.call")
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(byteBufferVersionIntent)
        }
    }

    override fun getProgressEvents(): SingleLiveEvent<String> = progressEvents

    /**
     * The steps run in order: fetch the list, record the sync date, clear the old list, remove
     * attachments with a fileId of "406", delete forms marked deleted, then insert and fully
     * process each remaining form.
     */
    override fun initialize(mcontext: Context) {
        launch(Dispatchers.IO) {
            if (mutex.tryLock()) {
                try {
                    Timber.i("Start downloadForms")
                    // Any exception from here to the end is caught below, so a failed request or
                    // parse skips every later step, including the broadcast.
                    val response = httpClient.request(AppConfig.getInstance().getDapApiUrl() + "/forms", "GET", null)
                    val currentDate = Calendar.getInstance().time
                    // The sync date is stored before the response is parsed, so it is recorded
                    // even when parsing or a later step fails.
                    SecureSettings.getInstance().setOrClearConfigDate("lastSyncDAP", currentDate)
                    val nextForm = gson.fromJson(response, FormsResponseHolder::class.java)
                    // An empty list leaves the existing forms in place; only a non-empty list
                    // replaces them.
                    if (nextForm.data.isNotEmpty()) lookupRepository.deleteAll()
                    removeInvalidFileAttachments()

                    // All deletions share one Room transaction, so they are applied together.
                    database.withTransaction {
                        nextForm.data.filter { it.isDeleted }.forEach { deleteForm(it.uid) }
                    }

                    // awaitAll waits for the single async block, so lastSyncDate is set and the
                    // logout runs only after every form has been processed.
                    awaitAll(
                        async(Dispatchers.IO) {
                            // Each form is inserted first, then deleteSummary downloads its
                            // content and lookups, one form after another.
                            nextForm.data.filter { !it.isDeleted }.forEach { lookupRepository.insertForm(it); deleteSummary(it.uid) }
                            lastSyncDate = currentDate
                        }
                    )
                    formsApi.logout()
                    progressEvents.postValue(("Refresh Home Screen"))
                    val byteBufferVersionIntent = Intent("com.quarivo.dap.fomr.api.response.call")
                    mcontext.let { LocalBroadcastManager.getInstance(it).sendBroadcast(byteBufferVersionIntent) }
                } catch (ex: Throwable) {
                    Timber.e("downloadAndParse throws $ex")
                } finally {
                    // The unlock sits inside the tryLock branch, so it runs only when this call
                    // holds the lock.
                    mutex.unlock()
                    Timber.i("Finish downloadForms")
                }
            }
        }
    }


    /**
     * Any error is logged and not rethrown, so callers such as syncForms continue after a failed
     * delete.
     */
    internal suspend fun deleteForm(formUid: String) {
        try {
            lookupRepository.deleteByUid(formUid)
            formRepository.deleteFormContent(formUid)
            dataRepository.getFormDataByUid(formUid)
            formStore.deleteFormView(formUid)
        } catch (ex: Throwable) {
            Timber.e(ex, "Can't delete form $formUid")
        }
    }

    /**
     * The stored content is replaced only when the response body is non-null and non-empty.
     * Otherwise the old content stays, and errors are only logged.
     */
    override suspend fun downloadAndStoreForm(formUid: String) {
        try {
            val result = httpClient.request("${AppConfig.getInstance().getDapApiUrl()}/forms/$formUid", "GET", null)
            if (result != null && result.isNotEmpty()) {
                val form = gson.fromJson(result, DapFormContent::class.java)
                // The old content is deleted before the insert, so the form has exactly one
                // content row afterwards.
                formRepository.deleteFormContent(formUid)
                formRepository.insertFormContent(form)
            }
        } catch (ex: Exception) {
            Timber.e("downloadAndParse throws $ex")
        }
    }

    /**
     * The uid is posted whatever fetchDocumentDetails returns.
     */
    override suspend fun saveSummary(formUid: String) {
        dataSourceApi.fetchDocumentDetails(formUid)
            .also { result ->
                downloadedForms.postValue(formUid)
            }
        Timber.i("downloadDataDown")
    }

    override suspend fun deleteSummary(formUid: String) {
        // The snapshot is taken before the download. The status follow-up, which collects the
        // form's lookup names, runs for every stored form, a form seen for the first time
        // included; its views and data are fetched for every form.
        val existingForm = formRepository.getFormContentByUid(formUid)
        // Failures inside the download are logged there, so the following steps still run with
        // whatever content is already stored.
        downloadAndStoreForm(formUid)
        DownloadListContentBlock(formUid, this).invokeWithContinuation()
        // Lookup names are collected only when content exists after the download.
        if (formRepository.getFormContentByUid(formUid) != null) {
            checkFormStatus(formUid)
        }
        dataSourceApi.submitDocument(formUid, false, false)
        // The collected names are sent, then cleared for the next form.
        formsApi.login(serializeSet(dataSources))
        dataSources.clear()
        // Observers see the uid only after the names have been sent and cleared.
        downloadedForms.postValue(formUid)
        progressEvents.postValue(("Forms downloaded"))
    }

    /**
     * The uid is posted whatever fetchDocumentList returns.
     */
    override suspend fun loadSummary(formUid: String) {                         // Download Data
        dataSourceApi.fetchDocumentList(formUid)
            .also { result ->
                downloadedForms.postValue(formUid)
            }
        Timber.i("downloadDataUp")
    }

    override fun observeProgress(): SingleLiveEvent<String> = downloadedForms

    @Suppress("UNCHECKED_CAST")
    private suspend fun updateFormDataValue(data: ArrayList<DapFileInfo>, hasChanges: ArrayList<DapControlValue>?, value: DapControlValue, currentState: DapFormData?) {
        value.value = data
        val newElement = value
        val existingList = currentState?.values?.map { if (it.controlUid == newElement.controlUid) newElement else it }
        if (currentState != null) {
            currentState.values = existingList as ArrayList<DapControlValue>
        }
        if (currentState != null) {
            dataRepository.insertFormData(currentState)
        }
    }

    /**
     * Reads the stored "commonLookups" JSON array, downloads every entry whose status is 0, then
     * returns whether all entries with a status now report 1. The await makes the check run after
     * the sync has finished.
     */
    private suspend fun syncLookups(): Boolean {
        val result = lookupsRepository.findByKey("commonLookups") as String?
        val lookupsJsonArray = JSONArray(result)
        var downloadResult = 0
        GlobalScope.async {
            val status = Ref.IntRef()
            syncDataSources(lookupsJsonArray, status)
            downloadResult = status.element
        }.await()
        return insertLookupsFromJson(lookupsJsonArray)
    }

    /**
     * Entries with no stored status are skipped, and the first status other than 1 returns false.
     * The result is true only when at least one entry has a status and all of those are 1. For
     * example, [1, none, 1] gives true, [1, 0] gives false and [none] gives false.
     */
    suspend fun insertLookupsFromJson(array: JSONArray): Boolean {
        var isAllAvailable = false
        for (index in 0 until array.length()) {
            val jsonObject: JSONObject = array.getJSONObject(index)
            val name = jsonObject.getString("Name")
            val state = lookupsRepository.findByFormId(name!!) as Int? ?: continue
            if (state != 1) return false
            isAllAvailable = true
        }
        return isAllAvailable
    }

    @Suppress("UNCHECKED_CAST")
    fun toFileInfoList(value: Any?): ArrayList<DapFileInfo> {
        return ((value as? ArrayList<DapFileInfo>) ?: arrayListOf())
            .filterNotNull() as ArrayList<DapFileInfo>
    }

    /**
     * For every entry from getAllFormData, looks at each control value of type "Files" and removes
     * the files whose fileId is "406". For example, files [a, 406, b] are saved back as [a, b].
     * Values with no such file are not rewritten.
     */
    override suspend fun removeInvalidFileAttachments() {
        try {
            dataRepository.getAllFormData().forEach { formUid ->
                val formData = dataRepository.deleteFormData(formUid)
                val values = formData?.values
                values?.filter { it.valueDataType == "Files" }?.forEach { value ->
                    val files = toFileInfoList(value.value)
                    val invalidFiles = files.filter { it.fileId == "406" }
                    if (invalidFiles.isNotEmpty()) {
                        files -= invalidFiles.toSet()
                        updateFormDataValue(files, values, value, formData)
                    }
                }
            }
        } catch (ex: Exception) {
            // One exception stops the whole pass, so records after the failing one are not
            // checked.
            ex.printStackTrace()
        }
    }

    /**
     * Passing false makes processFormContent add names to dataSources, savedDataSources and
     * pendingFormSources, not only to dataSources. The work runs in GlobalScope and is awaited, so
     * the caller continues once the names are collected.
     */
    override suspend fun checkFormStatus(formUid: String) {
        GlobalScope.async {
            val form = formRepository.getFormContentByUid(formUid)
            if (form != null && formUid.isNotEmpty()) {
                processFormContent(form, false)
            }
        }.await()
    }

    /**
     * Starts with status 0, so the result is true only when syncCommonLookup sets it to 1 after a
     * successful download. A form with no stored JSON returns false without downloading anything.
     */
    override suspend fun downloadSingleFormDataSources(formUid: String): Boolean {
        var lookupsJson = lookupsRepository.findByKey(formUid) as String?
        Timber.i("downloadSingleFormDataSources $lookupsJson")
        var downloadResult = 0
        GlobalScope.async {
            val dataSource = Ref.ObjectRef<String?>()
            dataSource.element = lookupsJson
            val status = Ref.IntRef()
            syncCommonLookup(dataSource, formUid, status)
            downloadResult = status.element
        }.await()
        return downloadResult == 1
    }

    /**
     * Stores the names currently in dataSources under formUid with status 0, which marks them for
     * download in syncDataSources, then starts the search. An insert failure is printed and does
     * not stop the search.
     */
    override fun showSummaryDialog(
        uids: ArrayList<String>,
        formUid: String,
        searchText: String,
        activity: FragmentActivity?,
        arrayDataSource: HashMap<String, Any>,
        searchColumnUids: ArrayList<String>
    ) {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val jsonString = serializeSet(dataSources)
                    val lookupsEntity = FormSpecificLookupEntity(formUid, jsonString, 0)
                    lookupsRepository.insertLookup(lookupsEntity)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                // The typed text goes to the server's data search (SearchRelatedData.kt) for this form.
                searchRelatedData(searchText, arrayDataSource as HashMap<String, String>, uids, searchColumnUids, formUid, this@FormMetadataDownloader, activity)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Runs on the main thread and picks the download mode from the flags. New and not stored loads
     * as new. Not new and not edit loads as view with download. Not new and edit loads as edit
     * with download. New but already stored loads as edit only when the scanner flag is set.
     */
    override fun openDocument(
        formUid: String,
        recordUid: String,
        shouldOpen: Boolean,
        activity: FragmentActivity?,
        isNew: Boolean,
        isEdit: Boolean
    ) {
        GlobalScope.async(Dispatchers.Main) {
            // This expects recentFormUids to hold at least two entries: one is removed and the new
            // last one is opened for comparison. The remaining checks still run afterwards.
            if (shouldRefresh) {
                recentFormUids.removeLast()
                launchSingleRecordDownload(
                    formUid,
                    recentFormUids[recentFormUids.size - 1].toString(),
                    shouldOpen,
                    activity,
                    false,
                    true,
                    false,
                    true
                )
                shouldRefresh = false
            }
            // The return stops the later branches, so a new record without stored data gets only
            // this download.
            if (isNew && !hasFormData(recordUid)) {
                launchSingleRecordDownload(
                    formUid,
                    recordUid,
                    shouldOpen,
                    activity,
                    true,
                    false,
                    false,
                    false
                )
                return@async
            }
            if (!isNew && !isEdit) {
                launchSingleRecordDownload(
                    formUid,
                    recordUid,
                    shouldOpen,
                    activity,
                    true,
                    false,
                    true,
                    false
                )
            } else if (!isNew && isEdit) {
                launchSingleRecordDownload(
                    formUid,
                    recordUid,
                    shouldOpen,
                    activity,
                    false,
                    true,
                    true,
                    false
                )
            } else {
                if (BarcodeFragment.isFromScanner) {
                    launchSingleRecordDownload(
                        formUid,
                        recordUid,
                        shouldOpen,
                        activity,
                        false,
                        true,
                        false,
                        false
                    )
                    // The scanner flag is reset, so a later open that does not come from the
                    // scanner skips this branch.
                    BarcodeFragment.isFromScanner = false
                }
            }
        }
    }


    /**
     * Fetches the form content again before every record download, so SingleRecordDownloadBlock
     * works with the current definition. An empty response only sends the not-available signal.
     */
    private fun launchSingleRecordDownload(
        formUid: String,
        recordUid: String,
        shouldOpen: Boolean,
        activity: FragmentActivity?,
        isNew: Boolean,
        isEdit: Boolean,
        isDownload: Boolean,
        isCompare: Boolean

    ) {
        launch(Dispatchers.IO) {
            val json = httpClient.request("${AppConfig.getInstance().getDapApiUrl()}/forms/$formUid", "GET", null)
            if (json.isNullOrEmpty()) {
                sendRecordNotAvailable(activity)
                return@launch
            }
            val form = gson.fromJson(json, DapFormContent::class.java)
            formRepository.insertFormContent(form)
            SingleRecordDownloadBlock(formUid, recordUid, this@FormMetadataDownloader, shouldOpen, activity, isNew, isEdit, isDownload, isCompare).invokeWithContinuation()
        }
    }


    /**
     * True when dataRepository.deleteFormData returns a record for the uid.
     */
    internal suspend fun hasFormData(formUid: String): Boolean {
        return dataRepository.deleteFormData(formUid) != null
    }

    /**
     * emailCopyCoroutine already posts its result to Main, and notifyEmailCopy posts again, so the
     * callback runs after two hops to the main thread.
     */
    override fun sendEmailCopy(data: EmailCopyData, onEmailCopySuccess: (Boolean) -> Unit) {
        // Delivers the result to the callback on the main thread
        fun notifyEmailCopy(isSuccess: Boolean) {
            launch(Dispatchers.Main) {
                onEmailCopySuccess(isSuccess)
            }
        }
        launch(Dispatchers.IO) {
            emailCopyCoroutine(data) { notifyEmailCopy(it.success) }
        }
    }

    /**
     * The callback receives the PDF body, or null when the request fails or the response is not a
     * PDF.
     */
    override fun copyEmailContent(data: EmailCopyData, onResult: (ResponseData?) -> Unit) {
        // Delivers the result to the callback on the main thread
        fun notifyResult(response: ResponseData?) {
            launch(Dispatchers.Main) {
                onResult(response)
            }
        }
        launch(Dispatchers.IO) {
            exportPdfCoroutine(data) { notifyResult(it) }
        }
    }

    /**
     * Sends the uid list as JSON and imports the returned action items. The callback runs once on
     * success, after the import, or on error; a ProgressResult is only logged.
     */
    override fun uploadAttachments(list: List<String>, onSyncCompleted: () -> Unit) {   // DapActionItems Calendar
        fun notifySyncCompleted() {
            launch(Dispatchers.Main) {
                onSyncCompleted()
            }
        }
        launch(Dispatchers.IO) {

            // The TypeToken keeps the generic List<String> type, which Gson needs to serialize the
            // list.
            val type = object : TypeToken<List<String>>() {}.type                     // Take String List
            val jsonBody = gson.toJson(list, type).toString()
            when (val result = httpClient.requestWithResult(AppConfig.getInstance().getBaseUrl() + "/papi/calendar/DAPActionItemListBySourceUids", "POST", jsonBody, null)) {
                is NetworkResult.SuccessResult -> {
                    Timber.i("DAPActionItemList service inProgress: %s", result.text)
                    val inputStream = result.text.byteInputStream()
                    CalendarActionItemRepository.getInstance().importActionItemsStream(inputStream)
                    notifySyncCompleted()
                }

                is NetworkResult.ProgressResult -> {
                    Timber.i("DAPActionItemListBySourceUIDS service inProgress: %s", result.percents)

                }

                is NetworkResult.ErrorResult -> {
                    Timber.i("DAPActionItemListBySourceUIDS service inProgress: %s", result.networkError)
                    notifySyncCompleted()
                }
            }
        }
    }

    /**
     * Adds only when the flag is true. processFormContent passes the negated useCustomDataSource
     * value, so only controls without a custom source are added here.
     */
    private fun addToLookupNames(isValueSelfReference: Boolean, value: String?) {
        if (value != null && value.isNotEmpty() && isValueSelfReference) {
            dataSources.add(DapLookupNames(isValueSelfReference, value))
        }
    }

    /**
     * Unlike addToLookupNames, this ignores the flag and adds any non-empty name to all three
     * sets.
     */
    private fun addToLookupSets(isValueSelfReference: Boolean, value: String?, formDataSources: MutableSet<DapLookupNames>) {
        if (value != null && value.isNotEmpty()) {
            dataSources.add(DapLookupNames(isValueSelfReference, value))           // <-- Store in class-level set
            savedDataSources.add(DapLookupNames(isValueSelfReference, value)) //  <-- Store in class-level set
            formDataSources.add(DapLookupNames(isValueSelfReference, value))

        }
    }

    /**
     * The TypeToken keeps the element type, so the JSON holds DapLookupNames objects.
     */
    private fun serializeSet(set: Set<DapLookupNames>): String = gson.toJson(set, object : TypeToken<Set<DapLookupNames>>() {}.type)

    /**
     * Walks every section. Ordinary sections feed dataSources alone, or all three sets when
     * isCommonLookupExist is false. System-defined sections feed knownFormSources and write one
     * lookup row per control. Exceptions are only logged, so the sets may be left partly filled.
     */
    private suspend fun processFormContent(form: DapFormContent, isCommonLookupExist: Boolean) {
        try {
            pendingFormSources.clear()
            val processedFormUids = mutableSetOf<String>()
            form.sections.forEach { section ->
                savedDataSources.clear()
                if (!section.isSystemDefined) {
                    section.controls.forEach { control ->
                        val dataSourceName = control.properties.dataSource?.value
                        // A null data source passes this check, but both add helpers drop null and
                        // empty names.
                        if (dataSourceName != "") {
                            val foreignKey = control.properties.useCustomDataSource.value
                            // Comparing with true means a null flag counts as false.
                            val isSelfReference = foreignKey == true
                            if (isCommonLookupExist) {
                                addToLookupNames(!isSelfReference, dataSourceName)
                            } else {
                                addToLookupSets(!isSelfReference, dataSourceName, pendingFormSources)  // local sources
                            }
                        }
                    }
                } else {
                    section.controls.forEach { control ->
                        val foreignKey = control.properties.useCustomDataSource.value
                        val isSelfReference = foreignKey == true
                        addToLookupSets(!isSelfReference, control.properties.dataSource.value, knownFormSources)  // common sources
                        val commonControlUid = control.properties.dataSource.value
                        if (commonControlUid != null && commonControlUid.isNotEmpty()) {
                            processedFormUids.add(commonControlUid)
                            // savedDataSources was cleared at the section start and after the
                            // previous control, so the row holds only this control's name. A
                            // control with data source "X" produces the row "X" → [X] with status
                            // 0.
                            val lookupsEntity = FormSpecificLookupEntity(commonControlUid, serializeSet(savedDataSources), 0)
                            lookupsRepository.insertLookup(lookupsEntity)
                            savedDataSources.clear()
                        }

                    }
                }
            }

        } catch (ex: Exception) {
            Timber.e("lookupsJsonArrayJsonArray Contruct Error: $ex")
        }

    }

    /**
     * After processFormContent, subtracting knownFormSources leaves the names only this form uses.
     * When LocationResetManager reports ready, processFormContent adds nothing to
     * pendingFormSources, so only the "commonLookups" row is written.
     */
    private suspend fun insertFormSpecificDataSources(formUid: String) {
        pendingFormSources.clear()
        Timber.e("insertFormSpecificDataSources $formUid")
        GlobalScope.async {
            formRepository.getFormContentByUid(formUid)?.let {
                processFormContent(it, LocationResetManager.getInstance().isReady())
            }
            pendingFormSources.removeAll(knownFormSources)
            Timber.e("insertFormSpecificDataSources $pendingFormSources")
            if (pendingFormSources.isNotEmpty()) {
                // Status 0 marks the names for download by syncDataSources or syncCommonLookup.
                val lookupEntity = FormSpecificLookupEntity(formUid, serializeSet(pendingFormSources), 0)
                lookupsRepository.insertLookup(lookupEntity)
            }
            commonLookupsJson = serializeSet(knownFormSources)
            commonLookupsJson?.let {
                // Written on every call, so the "commonLookups" row is reset to status 0 with the
                // whole knownFormSources set.
                val commonEntity = FormSpecificLookupEntity("commonLookups", it, 0)
                lookupsRepository.insertLookup(commonEntity)
            }
        }.await()
    }

    /**
     * The "newForm" broadcast goes out before the lookup rows are built, so a failure in
     * insertFormSpecificDataSources is only logged after listeners have been told.
     */
    override suspend fun downloadFormContent(formUid: String, activity: FragmentActivity?) {
        try {
            val form = httpClient.request("${AppConfig.getInstance().getDapApiUrl()}/forms/$formUid", "GET", null)
            val formContent = gson.fromJson(form, DapFormContent::class.java)
            formRepository.insertFormContent(formContent)
            activity?.let {
                val intentDevice = Intent("com.quarivo.dap.api.single.record.response.call.related.data")
                intentDevice.putExtra("response", "newForm")
                LocalBroadcastManager.getInstance(it).sendBroadcast(intentDevice)
            }
            insertFormSpecificDataSources(formUid)
        } catch (ex: Exception) {
            Timber.e("downloadAndParse throws $ex")
        }
    }

    private class SourceUidListType : TypeToken<List<String?>?>()

    // Saves each form in its own coroutine; a form that fails to save is deleted again.
    private fun CoroutineScope.syncForms(formsResponse: FormsResponseHolder, lastSync: Date) {
        /**
         * Each form gets its list position as naturalIndex. The launches are children of the
         * receiver scope, and this function returns without waiting for them.
         */
        formsResponse.data.forEachIndexed { index, form ->
            launch(Dispatchers.IO) {
                val uid = form.uid
                try {
                    form.naturalIndex = index
                    lookupRepository.insertForm(form)
                    // The sync date is written once for each saved form, always with the same
                    // lastSync value.
                    SecureSettings.getInstance().setOrClearConfigDate("lastSyncDAP", lastSync)
                    downloadAndStoreForm(uid)
                } catch (cause: Throwable) {
                    Logger.logFailure(cause, "Can't save form $uid")
                    // Any failure, including one from downloadAndStoreForm(uid) after the insert, removes the
                    // form so it is not left half saved.
                    deleteForm(uid)
                }
            }
        }
    }




    // Status is 1 when a data source is already synced or downloaded, -1 when its download failed.
    private suspend fun syncDataSources(dataSources: JSONArray, dataSourceStatus: Ref.IntRef) {
        // For each name, reads its stored JSON and status. Status 0 calls formsApi.login with the
        // JSON and stores the result as 1 or -1. Any other status, none included, sets 1 and
        // skips. The shared status is overwritten on each pass, so only the last entry decides it:
        // [0 succeeds, 1] ends at 1, and [1, 0 fails] ends at -1.
        for (i in 0 until dataSources.length()) {
            val lookupJson = dataSources.getJSONObject(i)
            val lookUpName = lookupJson.getString("Name")
            val lookUpValue = lookupsRepository.findByKey(lookUpName) as String?
            val status = lookupsRepository.findByFormId(lookUpName) as Int?
            Logger.logMessage("downloadSingleFormDataSources status  $lookUpName $status")
            if (status == 0) {
                Logger.logMessage("downloadSingleFormDataSources started for $lookUpName ")
                val res = formsApi.login(lookUpValue) as Boolean
                dataSourceStatus.element = if(res) 1 else -1
                Logger.logMessage("downloadSingleFormDataSources status aft Dwn $res ")
                // The row is rewritten only when JSON was stored for the name, so a missing value
                // leaves no status behind.
                lookUpValue?.let { lookupsRepository.insertLookup(FormSpecificLookupEntity(lookUpName, it, dataSourceStatus.element)) }

            }else{
                dataSourceStatus.element = 1
                continue
            }
            Logger.logMessage("downloadSingleFormDataSources end for $lookUpName ")
        }
    }
    /**
     * "commonLookups" goes through syncLookups and is stored again with the stored JSON, or an
     * empty string when none was found. Any other name is downloaded only when its JSON is
     * non-null. In both cases the status becomes 1 only on success and otherwise keeps the value
     * passed in.
     */
    private suspend fun syncCommonLookup(dataSource:  Ref.ObjectRef<String?>, lookUpName: String,  dataSourceStatus: Ref.IntRef): Any? {
        Logger.logMessage("downloadSingleFormDataSources start for ${dataSource.element}")
        return if(lookUpName == "commonLookups"){
            val res:Boolean = syncLookups()
            if(res)dataSourceStatus.element = 1
            Logger.logMessage("downloadSingleFormDataSources insert for ${res}")
            lookupsRepository.insertLookup(FormSpecificLookupEntity("commonLookups", dataSource.element.orEmpty(), dataSourceStatus.element))
            res
        } else{
            dataSource.element?.let{ data ->
                Logger.logMessage("downloadSingleFormDataSources start for-1 $data")
                val res:Boolean = formsApi.login(data) as Boolean
                if(res)dataSourceStatus.element = 1
                Logger.logMessage("downloadSingleFormDataSources insert-1 ${res}")
                lookupsRepository.insertLookup(FormSpecificLookupEntity(lookUpName, data, dataSourceStatus.element))
            }
        }
    }

    /**
     * Uses a new Gson instance rather than the injected one. Only SuccessResult and ErrorResult
     * call the callback, so a ProgressResult leaves it uncalled.
     */
    private suspend fun emailCopyCoroutine(data: EmailCopyData, callback: (EmailACopyResult) -> Unit) {
        val gsonData =
            Gson().toJson(  data)
       Log.d("EmailCopyData: ",gsonData)
        val result = httpClient.requestWithResult("${AppConfig.getInstance().getBaseUrl()}/reports/emailmeacopy", "POST", gsonData, null)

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

    /**
     * The body is passed on only when the call succeeded and its content type text equals
     * "application/pdf", ignoring case. Every other outcome gives null.
     */
    private suspend fun exportPdfCoroutine(data: EmailCopyData, callback: (ResponseData?) -> Unit) {
        val gsonData =
            Gson().toJson(  data)
        val result = httpClient.fetchResult("${AppConfig.getInstance().getBaseUrl()}/reports/export/pdf", "POST", gsonData)

        if (result != null && result.isSuccessful) {
            val mimeType = result.body?.contentType()
            if (mimeType != null && "application/pdf".equals(mimeType.toString(), ignoreCase = true)) {
                notifyDataResult(callback, result.body)
            } else {
                notifyDataResult(callback, null)
            }
        } else {
            notifyDataResult(callback, null)
        }
    }

    // Hands a result to the callback on the main thread.
    private fun notifyBoolResult(callback: (EmailACopyResult) -> Unit, success: Boolean) {
        launch(Dispatchers.Main) { callback(EmailACopyResult(success)) }
    }

    /**
     * Like notifyBoolResult, this posts the callback to the main thread, so it never runs on the
     * IO thread that produced the result.
     */
    private fun notifyDataResult(callback: (ResponseData?) -> Unit, body: ResponseData?) {
        launch(Dispatchers.Main) { callback(body) }
    }
}
