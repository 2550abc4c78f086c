/*
 * Backs a form's record list: refreshView loads the form content and the chosen or default view,
 * turns each stored record into a row and posts all rows to liveData. Default views get
 * DefaultFormListItem rows with labelled cells, other views get FormListItem rows with plain
 * strings, and saveFormDataInternal fills the flags and action item counts for both. Three
 * LiveData sources, observed forever from init, trigger a refresh when an event names the current
 * formUid, and onCleared removes those observers. Sync, cleanup and paging jobs share saveMutex
 * through tryLock, so only one runs at a time, while loadMutex serialises refreshes. Several
 * helpers block the caller with runBlocking.
 */
package app.dap.formlist

import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.calendar.CalendarActionItemRepository as ActionItemRepository
import app.core.HttpClient
import app.core.SecureSettings
import app.dap.formview.FormViewColumns
import app.form.CustomLookupDao
import app.form.FormContentDao
import app.form.FormDataDao
import app.form.FormSpecificLookupDao
import app.form.FormViewDao
import app.form.LookupDao
import app.form.LookupsMetaDataDao
import app.form.OutboxBatchSync
import com.google.gson.internal.LazilyParsedNumber as JsonNumber
import app.extensions.isNumeric
import app.util.AppUtils
import unnamed.RecordFlags
import logging.Logger
import app.util.TimeValue
import com.quarivo.mobilepro.dap.DapApiService
import com.quarivo.mobilepro.dap.DapDataSourceDownloader
import com.quarivo.mobilepro.dap.DapObservableFacade
import com.quarivo.mobilepro.dap.DapViewModelBase
import com.quarivo.mobilepro.dap.DapSummaryService
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.FormStore
import com.quarivo.mobilepro.dap.store.entities.metadata.Column
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControl
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControlValue
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormContent
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormData
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormView
import com.quarivo.mobilepro.dap.store.entities.metadata.DapRepeaterValue
import com.quarivo.mobilepro.dap.store.entities.metadata.DapSection
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataWithContent
import com.quarivo.mobilepro.dap.store.entities.metadata.TreeViewItemData
import com.quarivo.mobilepro.dap.store.entities.outbox.BatchStatus
import com.quarivo.mobilepro.dap.store.entities.outbox.BinaryDapOutboxResponse
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxBatch
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxEntity
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxUpdatedEntityInfo
import com.quarivo.mobilepro.dap.store.entities.outbox.OutboxAction
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity
import com.quarivo.mobilepro.data.calendar.RecordsLinkedEntity
import com.quarivo.mobilepro.data.common.LanguageEntity
import com.quarivo.mobilepro.data.common.LocationEntity
import com.quarivo.mobilepro.data.common.UserEntity
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.FormDataPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Date
import java.util.UUID

/**
 * Koin resolves each `by inject()` lazily on first use. formUpdates, updatedEntities and
 * binaryResponses are read from injected services in their initializers, so those services are
 * resolved while the instance is being built.
 */
class FormListViewModel : ViewModel(), KoinComponent {
    /**
     * Set by loadTreeLookup to the last tree item it found. buildBreadcrumbPath reads its parentId
     * to decide whether to climb one more level.
     */
    lateinit var lookups: TreeViewItemData
    /**
     * Set to true by loadSingleRecord when both settings keys exist and never reset in this class,
     * so later calls keep returning true.
     */
    private var recordLoaded: Boolean = false
    var loadPending = false
    var formData: DapFormData? = null
    var refreshing = false
    var empty = false
    var saving = false

    /** Whether the list was opened as a filter form (FormDataPreferences' filter mode). */
    val isFilterActive: Boolean
        get() = FormDataPreferences().isFilterMode()

    /** Whether the list was opened to pick a record (FormDataPreferences' selection mode). */
    val isSearchActive: Boolean
        get() = FormDataPreferences().isSelectionMode()

    /**
     * Replaced on every refreshView from formContentDao. findControlOrSection,
     * saveFormDataInternal, removeVirusFromForms, canCreateData and getFormName read it, so they
     * see the content of the last refresh, or null before the first one.
     */
    private var formContent: DapFormContent? = null
    /**
     * dapFormContentDao and formContentDao are both injected as FormContentDao. hasUniqueControls
     * uses this one; the rest of the class uses formContentDao.
     */
    private val formDataDao: FormDataDao by inject()
    private val dapFormContentDao: FormContentDao by inject()
    private val formViewDao: FormViewDao by inject()
    private val formContentDao: FormContentDao by inject()
    /**
     * removeRecord calls start on this right after it writes the delete batch to the outbox.
     */
    private val dapOutboxDataUploader: DapObservableFacade by inject()
    private val dapOutboxDao: OutboxBatchSync by inject()
    private val userInfo: UserEntity by inject()
    private val locationInfo: LocationEntity by inject()
    private val repository: FormStore by inject()
    internal val metadataDownloader: DapSummaryService by inject()
    private val dataSourceDownloader: DapDataSourceDownloader by inject()
    /**
     * Emits form uids. onFormUidEvent refreshes only when the uid equals formUid.
     */
    private val formUpdates: LiveData<String> = metadataDownloader.observeProgress()
    private val outboxEvents: DapObservableFacade by inject()
    /**
     * Outbox updates, each carrying a formUid. They are handled by onOutboxUpdated.
     */
    private val updatedEntities: LiveData<DapOutboxUpdatedEntityInfo> = outboxEvents.state
    private val lookupsMetaDataDao: LookupsMetaDataDao by inject()
    private val binaryUploader: DapViewModelBase by inject()
    /**
     * Binary upload responses. A response for the current form triggers refreshView(true).
     */
    private val binaryResponses: LiveData<BinaryDapOutboxResponse> = binaryUploader.loadingState
    /**
     * Held for the whole of each refreshView job, so overlapping refreshes run one after another
     * instead of interleaving their writes to formContent, viewUid, columns and lookupData.
     */
    var loadMutex: Mutex = Mutex(false)
        private set
    /**
     * syncForm, cleanAndSyncFormData, syncFormMetadata and loadPreviousPage take this with tryLock
     * and return at once when it is held. A second request made while one runs is dropped, not
     * queued.
     */
    var saveMutex: Mutex = Mutex(false)
        private set
    private val language: LanguageEntity by inject()
    private val labels: DapTextResolver by inject()
    internal val dapFormLookupDao: LookupDao by inject()
    internal val customLookupDao: CustomLookupDao by inject()
    internal val dapApiService: DapApiService by inject()
    /**
     * Reset for each TreeView value in formatColumnValue and filled by loadTreeLookup one level at
     * a time, leaf first and root last. buildBreadcrumbPath reads it backwards so the path prints
     * root to leaf.
     */
    var treeItems: MutableList<TreeViewItemData> = ArrayList()
        private set
    /**
     * Raw JSON from lookupsMetaDataDao, reloaded on each refreshView. It is null when no metadata
     * is stored, and lookupDataSourceType then finds nothing.
     */
    private var lookupData: String? = ""
    var onResult: (String) -> Unit = {}
    private val actionItemRepository: ActionItemRepository = ActionItemRepository.getInstance()
    /**
     * Assigning any value, even the current one, clears viewUid and formData. The next refreshView
     * therefore falls back to the form's default view and passes null formData to updateFormData.
     */
    var formUid: String = ""
        set(value) {
            field = value
            viewUid = ""
            formData = null
        }
    /**
     * Empty means the form's default view. refreshView writes back the uid of the view it actually
     * loaded.
     */
    var viewUid = ""
    var dataUid = ""
    /**
     * Resolved name of the view loaded by refreshView; empty when no view was found or the view
     * has no name.
     */
    var selectedLabel = ""
    /**
     * Columns of the current view. The row builders walk them in order and add an entry only for
     * columns that have a matching value.
     */
    private var columns: List<Column> = emptyList()
    /**
     * Written with postValue from background coroutines. downloadPendingMetadata reads its current
     * value to collect the uids of the rows on screen.
     */
    private val dFormDataList: MutableLiveData<List<FormListItemBase>> = MutableLiveData()
    val liveData: LiveData<List<FormListItemBase>> = dFormDataList
    /**
     * Java callers see this getter as getDownloadStatus. setFormDataListUpdated posts to it.
     */
    @get:JvmName("getDownloadStatus")
    val selectionResult: MutableLiveData<OneShotValue> = MutableLiveData()
    /**
     * Read-only view of selectionResult; Java sees its getter as getSelectionResultLiveData.
     */
    @get:JvmName("getSelectionResultLiveData")
    val selectionResultData: LiveData<OneShotValue>
        get() = selectionResult

    /**
     * Kept in fields so onCleared can remove the same observer instances that init registered.
     */
    private val contentLookupsObserver: Observer<String> = Observer<String> { value -> onFormUidEvent(value) }
    private val formDataObserver: Observer<DapOutboxUpdatedEntityInfo> =
        Observer<DapOutboxUpdatedEntityInfo> { info -> onOutboxUpdated(info) }
    private val outboxObserver: Observer<BinaryDapOutboxResponse> =
        Observer<BinaryDapOutboxResponse> { response -> onBinaryResponse(response) }

    /**
     * observeForever has no lifecycle owner, so these registrations stay until onCleared. LiveData
     * requires observeForever to be called on the main thread, so the view model must be created
     * there.
     */
    init {
        formUpdates.observeForever(contentLookupsObserver)
        updatedEntities.observeForever(formDataObserver)
        binaryResponses.observeForever(outboxObserver)
    }

    private fun onFormUidEvent(uid: String) {
        if (uid == formUid) {
            Logger.d("Event triggered for $formUid. Refresh livedata.")
            refreshView()
        }
    }

    /**
     * Besides refreshing, it asks for pending metadata of the shown rows. refreshView only
     * launches a job, so downloadPendingMetadata still reads the rows posted before this refresh.
     */
    private fun onOutboxUpdated(info: DapOutboxUpdatedEntityInfo) {
        if (info.formUid == formUid) {
            Logger.d("Newly data for $formUid refreshed. Refresh livedata.")
            refreshView()
            downloadPendingMetadata()
        }
    }

    /**
     * Passing true makes every row of a default view enabled whatever its sync state: refreshView
     * → loadDefaultItems → buildFormEntries → saveFormDataInternal(createFormVersion1 = true).
     * Non-default views ignore the flag.
     */
    private fun onBinaryResponse(response: BinaryDapOutboxResponse) {
        if (response.formUid == formUid) {
            refreshView(true)
        }
    }

    /**
     * False until refreshView has loaded content for the current formUid, and false while
     * formContent still holds a previous form. Otherwise it follows userPermissions.canCreateData,
     * and null permissions give false.
     */
    fun canCreateData(): Boolean {
        if (formUid != this.formContent?.uid) {
            return false
        }
        val contentPermissions = this.formContent?.userPermissions
        return contentPermissions != null && contentPermissions.canCreateData
    }

    /**
     * When offline it returns false without reading the database. A null uid is looked up as the
     * empty uid. The result is true only when the stored content has a non-null uniqueControls.
     */
    suspend fun hasUniqueControls(formUid: String?): Boolean {
        if (!HttpClient.getInstance().isOnline()) return false
        return dapFormContentDao.getFormContentByUid(formUid ?: "")?.uniqueConfig?.uniqueControls != null
    }

    /**
     * Order: queue the delete in the outbox, start the uploader, delete the record's calendar
     * action items and linked-record entries, then refresh the list. It runs on viewModelScope,
     * whose default dispatcher is the main thread.
     */
    fun removeRecord(uid: String) {
        viewModelScope.launch {
            formDataDao.getFormData(uid)
            queueDeleteInOutbox(uid)
            dapOutboxDataUploader.start()
            // Each calendar action item tied to this record uid is deleted one at a time.
            for (entity: CalendarActionItemEntity in ActionItemRepository.getInstance().getActionItemsByRecord(uid)) {
                ActionItemRepository.getInstance().deleteActionItem(entity)
            }
            deleteLinkedRecords(uid)
            refreshView()
        }
    }

    private fun deleteLinkedRecords(uid: String) {
        RecordsLinkedEntity.deleteRecord(uid)
    }

    // Queues a DELETE of the record in the outbox so the deletion is synced.
    private suspend fun queueDeleteInOutbox(recordUid: String) {
        // A new batch is created for every delete and marked ReadyToUpload at creation. A missing
        // user or location id becomes 0.
        val batch = DapOutboxBatch()
        batch.uid = UUID.randomUUID().toString()
        batch.userId = (userInfo.Id ?: 0L).toInt()
        batch.locationId = (locationInfo.Id ?: 0L).toInt()
        batch.batchStatus = BatchStatus.ReadyToUpload
        val entity = DapOutboxEntity()
        entity.uid = UUID.randomUUID().toString()
        entity.entityType = "FormData"
        entity.action = OutboxAction.DELETE
        entity.originalEntityId = recordUid
        entity.batchId = batch.uid
        entity.formId = formUid
        entity.locationId = (locationInfo.Id ?: 0L).toInt()
        // The JSON carries only the record uid, the form uid and the user id. For example, record
        // r1 on form f1 by user 7 gives Uid "r1", FormUid "f1", UserId 7, with the two uids quoted
        // and the id bare.
        entity.entityJSON = """
            {   "Uid" : "$recordUid",
                "FormUid" : "$formUid",
                "UserId" : ${batch.userId}
            }
        """.trimIndent()
        // The batch is inserted before its entity, whose batchId holds the batch uid.
        dapOutboxDao.insertBatch(batch)
        dapOutboxDao.insertEntity(entity)
    }

    /**
     * Returns the Job so callers such as reloadFormListAsync can wait; the list is posted inside
     * the job, not by the time this returns. Missing content, view or columns end the job without
     * posting, so liveData keeps its previous rows.
     */
    fun refreshView(addFormResultListener: Boolean = false): Job {
        Logger.d("View uid $viewUid")
        return viewModelScope.launch(Dispatchers.Default) {
            loadMutex.withLock {
                formContent = formContentDao.getFormContentByUid(formUid)
                // Returning from inside withLock still releases loadMutex, because withLock
                // unlocks in a finally block.
                if (formContent == null) return@launch
                if (viewUid.isEmpty()) {
                    // An empty viewUid means the form's view is taken from getDefaultFormViewUid.
                    viewUid = formViewDao.getDefaultFormViewUid(formUid) ?: ""
                }
                // If the stored viewUid names no stored view, fall back to the default view again
                // and remember its uid.
                var view = formViewDao.getFormViewByUid(viewUid)
                if (view == null) {
                    viewUid = formViewDao.getDefaultFormViewUid(formUid) ?: ""
                    view = formViewDao.getFormViewByUid(viewUid)
                }
                // Set before the null check below, so a missing view leaves the label empty.
                selectedLabel = view?.name?.let { labels.resolveText(it) } ?: ""
                columns = FormViewColumns.getColumns(view)
                if (view == null) return@launch
                if (columns.size <= 0) return@launch

                // A default view yields labelled DefaultFormListItem rows; any other view yields
                // plain FormListItem rows.
                val default = view.isDefault
                Log.d("FormList", " = $default ${view.uid}")
                val data = lookupsMetaDataDao.getMetaData()
                lookupData = data?.data

                if (default) {
                    loadDefaultItems(view, addFormResultListener)
                } else {
                    loadFormViewItems(view)
                    Log.d("FormList", " = createListItems , after post")
                }
            }
        }
    }

    /**
     * A uid is skipped when deleteFormData gives null for it, and a record is skipped when it is
     * flagged isDownloadedFromSingleAPI. The complete list is posted once, so observers get all
     * rows in one update.
     */
    private suspend fun loadFormViewItems(vItem: DapFormView?) {
        val list: MutableList<FormListItemBase> = ArrayList()
        for (uid in formDataDao.updateFormData(formUid, formData, vItem)) {
            val v = formDataDao.deleteFormData(uid) ?: continue
            val item = buildFormRow(v)
            if (!v.isDownloadedFromSingleAPI && item != null) list.add(item)
        }
        Logger.d("${list.size} items queried for $viewUid")
        dFormDataList.postValue(list)
    }

    /**
     * Selects records the same way as loadFormViewItems, but builds the rows with buildFormEntries
     * and passes addFormResultListener on as the enabled override.
     */
    suspend fun loadDefaultItems(vItem: DapFormView?, addFormResultListener: Boolean) {
        val list: MutableList<FormListItemBase> = ArrayList()
        for (uid in formDataDao.updateFormData(formUid, formData, vItem)) {
            val v = formDataDao.deleteFormData(uid) ?: continue
            val item = buildFormEntries(v, addFormResultListener)
            if (!v.isDownloadedFromSingleAPI && item != null) list.add(item)
        }
        Logger.d("${list.size} defaultItems queried for $viewUid")
        dFormDataList.postValue(list)
    }

    /**
     * Adds one entry per column. Created Date and Updated Date columns format the record's own
     * timestamps as Today, Yesterday or a date. Every other column uses the record value whose
     * controlUid matches and is skipped when there is no match. Control columns dereference the
     * record with !!, so they expect it to be non-null.
     */
    suspend fun buildFormEntries(dapFormData1: DapFormData?, createFormVersion1: Boolean): DefaultFormListItem? {
        val item = DefaultFormListItem(ArrayList<DefaultListItem>())
        saveFormDataInternal(dapFormData1, item, createFormVersion1)
        columns.forEach {
            if (it.name == "Created Date") {
                item.items.add(
                    createListEntry(
                        it,
                        AppUtils.formatRelativeDate(
                            dapFormData1?.createdDate, language,
                            labels.resolveText("Today"), labels.resolveText("Yesterday")
                        ) ?: ""
                    )
                )

            } else if (it.name == "Updated Date") {
                item.items.add(
                    createListEntry(
                        it,
                        AppUtils.formatRelativeDate(
                            dapFormData1?.updatedDate, language,
                            labels.resolveText("Today"), labels.resolveText("Yesterday")
                        ) ?: ""
                    )
                )

            } else {
                // A column whose controlUid names neither a section nor a control of formContent
                // adds no entry.
                val iControl = findControlOrSection(it.controlUid)
                if (iControl is DapControl) {
                    val value = dapFormData1!!.values.firstOrNull { v -> v.controlUid == it.controlUid }
                    // return@forEach skips only this column; the loop continues with the next one.
                    if (value == null) return@forEach
                    item.items.add(createListEntry(it, formatColumnValue(it, value, iControl, dapFormData1)))

                } else if (iControl is DapSection) {
                    val value = dapFormData1!!.values.firstOrNull { v ->
                        v.controlUid == it.controlUid
                    }
                    if (value == null) return@forEach
                    item.items.add(createListEntry(it, formatControlValue(it, value)))

                }
            }
        }
        return item
    }

    /**
     * Copies the column's order, visibility and row and column positions next to the text, so each
     * cell keeps its layout data.
     */
    private fun createListEntry(column: Column, label: String): DefaultListItem {
        return DefaultListItem(
            column.controlUid, column.dataType, column.order, column.isVisible, column.name, column.rowPosition, column.columnPosition,
            label
        )

    }

    /**
     * Unlike buildFormEntries, the date columns get no special case. Each column adds text only
     * when its controlUid resolves to a control or section with a matching value, and rows are
     * always enabled by isSynced because the override keeps its default of false.
     */
    private suspend fun buildFormRow(dapFormData1: DapFormData): FormListItem? {
        val formDefaultItem = FormListItem(ArrayList<String>())
        saveFormDataInternal(dapFormData1, formDefaultItem)
        for (column in columns) {
            val iControl = findControlOrSection(column.controlUid)
            if (iControl is DapControl) {
                for (value in dapFormData1.values) {
                    if (value.controlUid == column.controlUid) {
                        formDefaultItem.items.add(formatColumnValue(column, value, iControl, dapFormData1))
                        break
                    }
                }
            } else if (iControl is DapSection) {
                for (value in dapFormData1.values) {
                    if (value.controlUid == column.controlUid) {
                        formDefaultItem.items.add(formatControlValue(column, value))
                        break
                    }
                }
            }
        }
        return formDefaultItem

    }

    /**
     * Fills the fields shared by both row types. Any exception, a null record included, sets no
     * capsules and not flagged, and keeps whatever fields were set before the failure.
     */
    private suspend fun saveFormDataInternal(
        dapFormData1: DapFormData?, formDefaultItem: FormListItemBase,
        createFormVersion1: Boolean = false
    ) {
        try {
            formDefaultItem.title = dapFormData1!!.uid
            // With the override the row is always enabled; without it, only synced records are
            // enabled.
            if (createFormVersion1) {
                formDefaultItem.isEnabled = true
            } else {
                formDefaultItem.isEnabled = dapFormData1.isSynced
            }
            formDefaultItem.isVisible = dapFormData1.userPermissions.canDeleteData
            // Both counts receive the uid wrapped in single quotes; for example, uid abc is passed
            // as 'abc'.
            formDefaultItem.overdueCount = actionItemRepository.getActionItemsCount("'${dapFormData1.uid}'")
            formDefaultItem.openCount = actionItemRepository.getOpenActionItemsCount("'${dapFormData1.uid}'")
            formDefaultItem.formUid = formUid
            formDefaultItem.isUrgent = false
            val content = formContent
            if (content != null) {
                // isFlagged is set when the record has at least one file control cell, even an
                // empty one. isUrgent is set only when a file with a non-empty value has fileId
                // "406".
                val files = FormDataWithContent(content, dapFormData1).asCellsArray()
                    .filterIsInstance<DapCell.FileControl>()
                if (files.isNotEmpty()) {
                    formDefaultItem.isFlagged = true
                    for (file in files) {
                        // File id "406" marks an infected file.
                        if (file.value.toString().isNotEmpty() && file.value.fileId == "406") {
                            formDefaultItem.isUrgent = true
                        }
                    }
                }
            }
            // hasActionItem reads the form content from the DAO again for every row, and the
            // answer depends only on formUid.
            formDefaultItem.setHasCapsules(hasActionItem())
        } catch (e: Exception) {
            formDefaultItem.setHasCapsules(false)
            formDefaultItem.isFlagged = false
        }
    }

    /**
     * Checks each section's own uid before its controls, and the first match wins. It returns null
     * when content is not loaded or nothing matches. The result is Any, so callers branch with
     * `is`.
     */
    private fun findControlOrSection(uid: String?): Any? {
        val content = formContent ?: return null
        for (section in content.sections) {
            if (section.uid == uid) return section
            for (control in section.controls) {
                if (control.uid == uid) return control
            }
        }
        return null
    }

    /**
     * The format is chosen by column.viewDataType. Types without a case fall through to
     * value.value.toString(), which gives "null" for a null value.
     */
    suspend fun formatColumnValue(
        column: Column, value: DapControlValue,
        control: DapControl, dapFormData: DapFormData?
    ): String {
        when (column.viewDataType) {
            "RelatedDocuments" -> {
                // A value that is not a list counts as zero; for example, three documents show
                // "<resolved column name>: 3".
                val documents = value.value as? ArrayList<*> ?: ArrayList<Any>()
                return "${labels.resolveText(column.name)}: ${documents.size}"
            }
            "MultipleActionItem" -> {
                // The count comes from the action item repository for this record and control, not
                // from the stored value.
                val count = ActionItemRepository.getInstance()
                    .getActionItemCount(dapFormData?.uid, value.controlUid).toInt()
                return "${labels.resolveText(column.name)}: $count"
            }
            "DataSource" -> {
                var result = ""
                val dataSourceUid = control.properties.dataSource.value ?: ""
                val displayField = control.properties.dataSourceDisplayField.value ?: "Name"
                // The JSON number path runs only when the value's string form passes isNumeric.
                if (isNumeric(value.value.toString())) {
                    (value.value as? JsonNumber)?.let {
                        result = getLookupDisplayValue(repository, it.toInt(), dataSourceUid, "IsActive", displayField, true, "")
                    }
                }
                (value.value as? Int)?.let {
                    result = getLookupDisplayValue(repository, it, dataSourceUid, "IsActive", displayField, true, "")
                }
                val textValue = value.value as? String
                // For a non-custom source, text that is not a number gives an empty result instead
                // of throwing.
                if (textValue != null) {
                    if (!control.properties.useCustomDataSource.value) {
                        try {
                            result = getLookupDisplayValue(
                                repository, textValue.toInt(), dataSourceUid, "IsActive", displayField, true, ""
                            )
                        } catch (e: NumberFormatException) {
                            result = ""
                        }
                    } else {
                        // Custom sources pass 0 as the id and the text as customUid with isBinary
                        // false, so getLookupDisplayValue uses the key-based repository calls.
                        result = getLookupDisplayValue(repository, 0, dataSourceUid, "IsActive", displayField, false, textValue)
                    }
                }
                val values = value.value as? ArrayList<*>
                if (values != null) {
                    result = ""
                    // TreeView shows only the first selected value, as a path through its
                    // ancestors. treeItems is reset first so the path holds only this value's
                    // chain.
                    if (control.controlType == "TreeView") {
                        try {
                            treeItems = ArrayList()
                            if (control.properties.useCustomDataSource.value) {
                                if ((value.value as? ArrayList<*>) != null) {
                                    val path = buildBreadcrumbPath(
                                        0, (value.value as ArrayList<String>)[0].toString(), dataSourceUid, displayField, true
                                    )
                                    // result is empty here, so the path gets a leading space; for
                                    // example, path A/B is returned as " A/B".
                                    result = if (result == "") "$result $path" else "$result, $path"
                                }
                            } else if ((value.value as? ArrayList<*>) != null) {
                                val first = (value.value as ArrayList<Number>)[0].toInt()
                                val path = buildBreadcrumbPath(first, "", dataSourceUid, displayField, false)
                                result = if (result == "") "$result $path" else "$result, $path"
                            }
                        } catch (e: Exception) {
                            // Any failure while building the path is logged and leaves result
                            // empty.
                            Logger.d("getControlValue $e")
                        }
                    } else {
                        // Numeric items are joined with ", " and string items with "," without a
                        // space. For example, string ids 1 and 2 labelled Red and Blue give
                        // "Red,Blue", while numeric ids give "Red, Blue".
                        for (item in values) {
                            (item as? JsonNumber)?.let {
                                val text = getLookupDisplayValue(repository, it.toInt(), dataSourceUid, "IsActive", displayField, true, "")
                                result = if (result == "") result + text else "$result, $text"
                            }
                            (item as? Int)?.let {
                                val text = getLookupDisplayValue(repository, it, dataSourceUid, "IsActive", displayField, true, "")
                                result = if (result == "") result + text else "$result, $text"
                            }
                            val textItem = item as? String ?: continue
                            if (control.properties.useCustomDataSource.value) {
                                val text = getLookupDisplayValue(repository, 0, dataSourceUid, "IsActive", displayField, false, textItem)
                                result = if (result == "") result + text else "$result,$text"
                            } else {
                                try {
                                    val text = getLookupDisplayValue(
                                        repository, textItem.toInt(), dataSourceUid, "IsActive", displayField, true, ""
                                    )
                                    result = if (result == "") result + text else "$result,$text"
                                } catch (e: NumberFormatException) {
                                    // A non-numeric id adds no label.
                                }
                            }
                        }
                    }
                }
                if (value.value == null) result = ""
                return result
            }
            "Time" -> {
                // Only JSON numbers are converted through TimeValue; any other type shows an empty
                // string.
                var time = ""
                (value.value as? JsonNumber)?.let {
                    time = TimeValue(it.toInt()).toDisplayString()
                }
                return time
            }
            "Files" -> {
                val files = value.value as? ArrayList<*> ?: ArrayList<Any>()
                return "${labels.resolveText(column.name)}: ${files.size}"
            }
            "Boolean" -> {
                // Only the Boolean true shows Yes. Null, the string "true" or any other value
                // shows No.
                val text = if (value.value == true) labels.resolveText("Yes") else labels.resolveText("No")
                return "${labels.resolveText(column.name)}: $text"
            }
            "DateTime" -> {
                // A value that is not a Date is passed as null, and a null result from the
                // formatter becomes an empty string.
                return AppUtils.formatRelativeDateTime(
                    value.value as? Date, language,
                    labels.resolveText("Today"), labels.resolveText("Yesterday")
                ) ?: ""
            }
        }
        return value.value.toString()
    }

    // Resolves a lookup's display text; inactive lookups are shown struck through.
    private suspend fun getLookupDisplayValue(
        repository: FormStore, lookupId: Int, dataSourceUid: String, activeField: String,
        displayField: String, isBinary: Boolean, customUid: String
    ): String {
        // isBinary chooses between the calls keyed by lookupId and the calls keyed by customUid.
        // In both cases the first call's Boolean decides whether the display text is returned as
        // is or passed through getControlValue.
        if (isBinary) {
            return if (repository.getFormsByPageStart(lookupId, dataSourceUid, activeField)) {
                repository.getFormsByPageEnd(lookupId, dataSourceUid, displayField) ?: ""
            } else {
                getControlValue(repository.getFormsByPageEnd(lookupId, dataSourceUid, displayField) ?: "")
            }
        }
        return if (repository.getFormViewByKeys(customUid, dataSourceUid, activeField)) {
            repository.getFormDataByKeys(customUid, dataSourceUid, displayField) ?: ""
        } else {
            getControlValue(repository.getFormDataByKeys(customUid, dataSourceUid, displayField) ?: "")
        }
    }

    /**
     * A Repeater section shows the number of its entries, with 0 when the value is not a list. Any
     * other section shows the value's toString.
     */
    private fun formatControlValue(column: Column, value: DapControlValue): String {
        if (column.viewDataType == "Repeater") {
            val set = value.value as? ArrayList<*> ?: java.util.ArrayList<DapRepeaterValue>()
            return "${labels.resolveText(column.name)}: ${set?.size ?: "0"}"
        }
        return value.value.toString()
    }
    /**
     * Wraps the text in HTML strike and grey font tags, so the caller must render the result as
     * HTML. Empty text stays empty, so no empty tags appear.
     */
    private fun getControlValue(
        fvalue: String): String {
        return if (fvalue.isNotEmpty()) "<strike><font color='#757575'>$fvalue</font></strike>" else ""
    }
    /**
     * Date fields go through convertUTCDateToDisplayDate. Boolean fields show True only for "1",
     * so "0" or "true" both give False. Every other type passes through unchanged.
     */
    private  fun formatDisplayValue(
        dataSrcType: String, fieldValue: String
    ): String {
        return if (dataSrcType == "Date")
            AppUtils.convertUTCDateToDisplayDate(fieldValue)
        else if (dataSrcType == "Boolean") {
            if (fieldValue == "1") "True" else "False"
        } else fieldValue
    }

    /**
     * Computes on IO and delivers the answer to onResult on the main thread. The callback is
     * launched on viewModelScope itself, not as a child, so joining the returned Job does not wait
     * for onResult.
     */
    fun isContainsActionItem(onResult: (Boolean) -> Unit): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            val containsActionItem = hasActionItem()
            viewModelScope.launch(Dispatchers.Main) {
                onResult(containsActionItem)
            }
        }
    }

    /**
     * True when any control in any section of the stored content has controlType
     * MultipleActionItem, ignoring case. False when no content is stored.
     */
    private suspend fun hasActionItem(): Boolean {
        var hasActionItem = false
        val sections = formContentDao.getFormContentByUid(formUid)?.sections
        if (sections != null) {
            for (section in sections) {
                if (section.controls.any { "MultipleActionItem".equals(it.controlType, ignoreCase = true) }) {
                    hasActionItem = true
                    break
                }
            }
        }
        return hasActionItem
    }

    /**
     * For each repeater value it removes files with fileId "406" from every Files value in each
     * row, then writes the change back through the row, the repeater and the record. Any exception
     * is logged and the remaining work is skipped, for example a repeater value that is not a list
     * of DapRepeaterValue.
     */
    private suspend fun removeVirusFromRepeaters(form: FormDataWithContent, record: DapFormData) {
        try {
            val repeaters = record.values.filter { it.valueDataType == "Repeater" }

            if (repeaters.isEmpty()) return

            for (repeaterRecord in repeaters) {
                // Null repeater values, and values whose string form is empty, are skipped.
                if (repeaterRecord.value != null && repeaterRecord.value.toString().isNotEmpty()) {
                    val repeaterDataList = repeaterRecord.value as ArrayList<DapRepeaterValue>

                    for (datum in repeaterDataList) {
                        val datumValues = datum.values ?: continue
                        for (data in datumValues) {
                            if (data.valueDataType == "Files") {
                                val files = form.anyAsDapFileInfoValue(data.value)
                                val virusFiles = files.filter { it.fileId == "406" }
                                if (virusFiles.isNotEmpty()) files.removeAll(virusFiles)
                                data.value = files
                                // The row's value list is rebuilt with the cleaned entry in place
                                // of the entry that has the same controlUid.
                                datum.values = datum.values?.map {
                                    if (it.controlUid === data.controlUid) data else it
                                } as ArrayList<DapControlValue>
                                repeaterRecord.value = repeaterDataList.map {
                                    if (it.uid == datum.uid) datum else it
                                }
                                record.values = record.values.map {
                                    if (it.controlUid == repeaterRecord.controlUid) repeaterRecord else it
                                } as ArrayList<DapControlValue>
                            }
                        }
                    }
                    // Saved once per non-empty repeater value, even when no file was removed.
                    formDataDao.insertFormData(record)
                }
            }
        } catch (e: Exception) {
            Logger.d("Virus Delete in Repeater unsucessful ")
        }
    }

    /**
     * Returns false once a file cell inside a repeater has fileId "406" while the form has at
     * least one repeater header. Otherwise it returns true, and also when building the cells
     * throws. removeVirusFromForms uses false to choose repeater cleanup.
     */
    fun hasNonDeletableFile(form: FormDataWithContent, fileControlData: ArrayList<DapControlValue>?): Boolean {
       try {
           val headers = form.asCellsArray().filterIsInstance<DapCell.RepeaterHeader>()
           val files = form.asCellsArray().filterIsInstance<DapCell.FileControl>()
           if (headers.isNotEmpty() && files.isNotEmpty()) {
               for (file in files) {
                   if (file.value.repeaterRecord && file.value.fileId == "406") return false
               }
           }
       } catch (e: Exception) { }

        return true
    }

    /**
     * Finds the type in the DataSourceTypes array by Uid or by Value, as isUid chooses, ignoring
     * case. It then finds the field by exact Value and returns its DataType. Null or malformed
     * JSON, or no match, gives an empty string.
     */
    private fun lookupDataSourceType(dataSources: String?, dsType: String?, fieldName: String?, isUid: Boolean): String {
        try {
            val dataSrcArr = JSONObject(dataSources).getJSONArray("DataSourceTypes")
            for (i in 0 until dataSrcArr.length()) {
                val dataSrcRec = dataSrcArr.getJSONObject(i)
                val dataSrcUid = if (isUid) dataSrcRec.getString("Uid") else dataSrcRec.getString("Value")
                if (dataSrcUid.lowercase() == dsType?.lowercase()) {
                    val fieldsArr = dataSrcRec.getJSONArray("Fields")
                    for (j in 0 until fieldsArr.length()) {
                        val fieldRec = fieldsArr.getJSONObject(j)
                        val fldValue = fieldRec.getString("Value")
                        if (fldValue == fieldName) {
                            return fieldRec.getString("DataType")
                        }
                    }
                }
            }
        } catch (e: Exception) { }

        return ""
    }

    /**
     * Sends a local broadcast only when an activity is given. If the settings hold both formUid
     * and recordUid, it opens that record through metadataDownloader and sets recordLoaded.
     */
    suspend fun loadSingleRecord(message: String?, f: FragmentActivity?): Boolean {
        val filter1 = Intent("com.quarivo.dap.api.single.record.loader.call")
        if (f != null) {
            LocalBroadcastManager.getInstance(f).sendBroadcast(filter1)
        }
        val formUidValue = SecureSettings.getInstance().getKeyValue("formUid")
        val dataUidValue = SecureSettings.getInstance().getKeyValue("recordUid")
        if (formUidValue != null && dataUidValue != null) {
            recordLoaded = true
            metadataDownloader.openDocument(formUidValue, dataUidValue, true, f, true, false)
        }
        return recordLoaded
    }

    /**
     * Downloads the form content; it is skipped while another saveMutex job runs.
     */
    fun syncForm(): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            if (!saveMutex.tryLock()) return@launch
            try {
                metadataDownloader.downloadFormContent(formUid)
            } finally {
                saveMutex.unlock()
            }
        }
    }

    /**
     * Records are cleaned of "406" files before loadSummary runs, and both steps run under the
     * same lock.
     */
    fun cleanAndSyncFormData(): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            if (!saveMutex.tryLock()) return@launch
            try {
                removeVirusFromForms()
                metadataDownloader.loadSummary(formUid)
            } finally {
                saveMutex.unlock()
            }
        }
    }

    /**
     * Runs deleteSummary for the form while holding saveMutex.
     */
    fun syncFormMetadata(): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            if (!saveMutex.tryLock()) return@launch
            try {
                metadataDownloader.deleteSummary(formUid)
            } finally {
                saveMutex.unlock()
            }
        }
    }

    /**
     * saveFormDataInternal sets each row's title to its record uid, so this passes the uids of the
     * shown records to uploadAttachments and refreshes when its callback runs. Nothing happens
     * while no rows are shown.
     */
    private fun downloadPendingMetadata() {
        val items: MutableList<String> = ArrayList()
        dFormDataList.value?.forEach { items.add(it.title) }
        if (items.isNotEmpty()) {
            metadataDownloader.uploadAttachments(items) {
                refreshView()
            }
        }
    }

    /**
     * Passes the caller's uids and callback straight to uploadAttachments.
     */
    fun downloadItems(list: List<String>, onSyncCompleted: () -> Unit) {
        metadataDownloader.uploadAttachments(list, onSyncCompleted)
    }

    /**
     * The work runs on Dispatchers.Default, and this function waits for it. It covers every
     * record of the form, since both filters are null.
     */
    private suspend fun removeVirusFromForms() {
        withContext(Dispatchers.Default) {
            for (uid in formDataDao.updateFormData(formUid, null, null)) {
                val record = formDataDao.deleteFormData(uid) ?: continue
                val fileValues = record.values.filter { it.valueDataType == "Files" }
                // Uses formContent from the last refresh, which may be null or belong to another
                // form.
                val form = FormDataWithContent(formContent, record)
                // When hasNonDeletableFile is false, only repeater files are cleaned. Otherwise
                // the top-level Files values are cleaned and the record is saved, even when
                // nothing was removed.
                val nonDeletable = hasNonDeletableFile(form, record.values)
                if (!nonDeletable) {
                    removeVirusFromRepeaters(form, record)
                } else {
                    for (value in fileValues) {
                        val files = form.anyAsDapFileInfoValue(value.value)
                        val virusFiles = files.filter { it.fileId == "406" }
                        for (file in virusFiles) {
                            files.remove(file)
                        }
                        value.value = files
                        record.values = record.values?.map {
                            if (it.controlUid === value.controlUid) value else it
                        } as ArrayList<DapControlValue>
                    }
                    formDataDao.insertFormData(record)
                }
            }
        }
    }

    @JvmName("loadFormContent")
    fun loadFormContentAsync(formUid: String): Deferred<DapFormContent?> {
        return viewModelScope.async(Dispatchers.IO) {
            formContentDao.getFormContentByUid(formUid)
        }
    }

    @JvmName("downloadLookups")
    fun downloadSingleFormDataSources(formUid: String, getLinkedRDForms: ArrayList<String>): Deferred<Unit> {
        return viewModelScope.async(Dispatchers.IO) {
            GlobalScope.async {
                dataSourceDownloader.downloadLinkedDataSources(formUid, getLinkedRDForms)
            }.await()
            metadataDownloader.checkFormStatus(formUid)
            val refreshData = true
            Logger.i("downloadSingleFormDataSources update for $refreshData")
            setFormDataListUpdated(refreshData)
        }
    }

    @JvmName("downloadFormData")
    fun loadLinkedDataSources(formUid: String, linkedDataSrcsExist: Boolean, getLinkedRDForms: ArrayList<String>): Deferred<Unit> {
        return viewModelScope.async(Dispatchers.IO) {
            GlobalScope.async {
                dataSourceDownloader.downloadLinkedDataSources(formUid, if (linkedDataSrcsExist) getLinkedRDForms else ArrayList())
            }.await()
            setFormDataListUpdated(true)
        }
    }

    /**
     * postValue lets this be called from the IO coroutines above.
     */
    fun setFormDataListUpdated(refreshData: Boolean?) {
        selectionResult.postValue(OneShotValue(refreshData))
    }

    @JvmName("getDataSources")
    fun getRelatedFormUids(formUid: String): ArrayList<String> {
        val formUids: ArrayList<String> = ArrayList()
        runBlocking {
            val sections = formContentDao.getFormContentByUid(formUid)?.sections
            if (sections != null) {
                for (section in sections) {
                    for (control in section.controls) {
                        if (control.controlType == "RelatedDocuments") {
                            if (!control.properties?.linkedForm?.value!!.contains(formUid)) {
                                formUids.add(control.properties?.linkedForm?.value.toString())
                            }
                        }
                    }
                }
            }
        }
        return formUids
    }

    /**
     * Blocks the caller. The result is always true or false, never null.
     */
    fun hasFormContent(formUid: String): Boolean? {
        var exists: Boolean? = true
        runBlocking {
            exists = formContentDao.getFormContentByUid(formUid) != null
        }
        return exists
    }

    /**
     * Blocks the caller. True when updateFormData with null formData and no view gives at least
     * one uid.
     */
    fun hasFormData(formUid: String): Boolean? {
        var exists: Boolean? = true
        runBlocking {
            exists = formDataDao.updateFormData(formUid, null, null).isNotEmpty()
        }
        return exists
    }

    /**
     * A form whose stored content has the status "Inactive" takes no new data; null when the form
     * is not stored. Blocks the caller.
     */
    fun isFormInactive(formUid: String): Boolean? {
        var inactive: Boolean? = null
        runBlocking {
            inactive = formContentDao.getFormContentByUid(formUid)?.status?.equals("Inactive", true)
        }
        return inactive
    }

    /** A record opened from a link: its form and record uids are the ones stored for the single record loader. */
    fun isLinkedRecord(formUid: String): Boolean =
        SecureSettings.getInstance().getKeyValue("formUid") == formUid && !SecureSettings.getInstance().getKeyValue("recordUid").isNullOrEmpty()

    /**
     * Null when the form is not stored; otherwise the negation of isFormInactive.
     */
    fun isFormEnabled(formUid: String): Boolean? = isFormInactive(formUid)?.not()

    /** Title of the form whose list is shown, empty until refreshView has loaded it. */
    fun getFormName(): String = formContent?.title ?: ""

    /**
     * Stores the flag in RecordFlags, and isEditingData reads it back negated.
     */
    fun setNewRecord(isNew: Boolean) = RecordFlags().setNewRecord(isNew)

    /** Whether the form open from this list shows a stored record rather than a new one. */
    fun isEditingData(): Boolean = !RecordFlags().isNewRecord()

    /** Reloads the list from the stored records and waits for it. */
    suspend fun reloadFormListAsync() {
        refreshView().join()
    }

    /** Downloads the older records of the form (the list was scrolled up). */
    fun loadPreviousPage(): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            if (!saveMutex.tryLock()) return@launch
            try {
                // saveSummary runs only when no other saveMutex job holds the lock.
                metadataDownloader.saveSummary(formUid)
            } finally {
                saveMutex.unlock()
            }
        }
    }

    // 1 means form-based lookups are used, 0 means they are not, no entry counts as used.
    @JvmName("isLookupDownloaded")
    fun hasFormbasedLookups(formbasedLookupsDao: FormSpecificLookupDao, formUid: String): Boolean? {
        var lookupState: Int? = null
        runBlocking {
            lookupState = formbasedLookupsDao.findByFormId(formUid) as Int?
        }
        // For example, no entry gives null and so true, while 2 gives false.
        return when (lookupState) {
            1 -> true
            0 -> false
            else -> lookupState == null
        }
    }

    /**
     * True when deleteFormData finds a record for the uid.
     */
    suspend fun isFormDataPresent(formDataUid: String?): Boolean {
       return formDataDao.deleteFormData(formDataUid) != null
    }

    /**
     * Custom sources are looked up by uid, others by numeric id. A found item becomes lookups and
     * is appended to treeItems. A missing item changes nothing, which ends the climb in
     * buildBreadcrumbPath.
     */
    private suspend fun loadTreeLookup(
        isCustom: Boolean, lookupId: Int, dataSourceUid: String, displayField: String, lookupUid: String
    ) {
        val item = if (isCustom) customLookupDao.getTreeViewItem(lookupUid, dataSourceUid, displayField)
        else dapFormLookupDao.getTreeViewItem(lookupId, dataSourceUid, displayField)
        if (item != null) {
            lookups = item
            treeItems.add(item)
        }
    }

    /**
     * Recursive. Each call loads one level and recurses to the parent while a new item was added
     * and the parent id is set, non-zero and not the item's own id. It then renders treeItems from
     * last to first, joined by "/". Example: Room, parent Floor, parent Building with parentId 0
     * gives [Room, Floor, Building] and "Building/Floor/Room". Inner calls build paths too, but
     * only the outermost result is used.
     */
    private fun buildBreadcrumbPath(lookupId: Int, lookupUid: String, dataSourceUid: String, displayField: String, isCustom: Boolean): String {
        try {
            val b = java.lang.StringBuilder()
            val loadedBefore = treeItems.size
            // runBlocking holds this thread until the IO lookup finishes, so the size check below
            // sees the new item.
            runBlocking {
                launch(Dispatchers.IO) {
                    loadTreeLookup(isCustom, lookupId, dataSourceUid, displayField, lookupUid)
                }.join()
            }
            val dsType = lookupDataSourceType(lookupData, dataSourceUid, displayField, false)
            // Walks up to the root so the path holds every ancestor.
            if (treeItems.size > loadedBefore && lookups != null && lookups.parentId != null
                && lookups.parentId != ""
                && lookups.parentId != "0" && lookups.id.toString() != lookups.parentId) {
                if (isCustom) buildBreadcrumbPath(0, lookups.parentId.toString(), dataSourceUid, displayField, isCustom)
                else buildBreadcrumbPath(lookups.parentId!!.toInt(), "", dataSourceUid, displayField, isCustom)
            }
            for (i in treeItems.size - 1 downTo 0) {
                val item = treeItems[i]
                // An item is drawn struck through when isActiveLookup or isActive is "false" or
                // "0".
                if (item.isActiveLookup != "false" && item.isActiveLookup != "0" && item.isActive != "false" && item.isActive != "0") {
                    b.append(formatDisplayValue(dsType, item.name!!) + "/")
                } else {
                    b.append(item.name?.let { getControlValue(formatDisplayValue(dsType, it)) } + "/")
                }
            }
            // Drops the trailing "/". With no items, substring throws and the catch makes the
            // result an empty string.
            return b.substring(0, b.length - 1)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // For custom sources, the current item's parentId becomes "0", so a later climb from
            // it stops there.
            if (isCustom) lookups.parentId = "0"
        }
        return ""
    }

    /**
     * Removes the observers added in init; otherwise the service LiveData would keep referencing
     * this view model after it is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        formUpdates.removeObserver(contentLookupsObserver)
        updatedEntities.removeObserver(formDataObserver)
        binaryResponses.removeObserver(outboxObserver)
    }

    companion object
}
