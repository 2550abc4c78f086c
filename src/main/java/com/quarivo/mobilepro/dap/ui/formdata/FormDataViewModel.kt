/*
 * Keeps one form record open for editing. A load reads the form content and the record from Room
 * into formDataWithContent, and postCells turns that record into a DapCell list for
 * formDataWithContentLiveData. Edits from the screen go into FormDataWithContent, and the cells
 * are then posted again. updateValue runs its changes one at a time on a dispatcher limited to one
 * task; the other edit methods change the shared record on the caller's thread. Methods that
 * change the open record do nothing while it is null, so a load has to come first. save validates
 * the record, writes it to Room, queues one outbox batch with one entity and one file outbox row
 * per modified file, and starts the uploader on the main thread.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import app.calendar.CalendarActionItemRepository
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity
import android.app.Activity
import android.media.MediaRecorder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.dap.formlist.FormListViewModel
import app.form.CustomLookupDao
import app.form.FormContentDao
import app.form.FormDataDao
import app.form.LookupDao
import app.form.LookupsMetaDataDao
import app.form.OutboxBatchSync
import app.form.BinaryOutboxDao
import com.google.gson.Gson
import com.quarivo.mobilepro.dap.DapObservableFacade
import com.quarivo.mobilepro.dap.DapRepository2
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.SingleLiveEvent
import com.quarivo.mobilepro.dap.store.entities.DapFormCustomLookupEntity
import com.quarivo.mobilepro.dap.store.entities.metadata.ControlIdentifier
import com.quarivo.mobilepro.dap.store.entities.metadata.ControlWithDataHolder
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControl
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControlValue
import com.quarivo.mobilepro.dap.store.entities.metadata.DapDependencyHolder
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFileInfo
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormContent
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormData
import com.quarivo.mobilepro.dap.store.entities.metadata.DapLookupHolder
import com.quarivo.mobilepro.dap.store.entities.metadata.DapRelatedDocument
import com.quarivo.mobilepro.dap.store.entities.metadata.DapRepeaterValue
import com.quarivo.mobilepro.dap.store.entities.metadata.EditedFileHolder
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataWithContent
import com.quarivo.mobilepro.dap.store.entities.metadata.FormSummeryItem
import com.quarivo.mobilepro.dap.store.entities.metadata.SaveResult
import com.quarivo.mobilepro.dap.store.entities.metadata.UserPermissions
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.Value
import com.quarivo.mobilepro.dap.store.entities.outbox.BatchStatus
import com.quarivo.mobilepro.dap.store.entities.outbox.BinaryOutboxStatus
import com.quarivo.mobilepro.dap.store.entities.outbox.DapBinaryOutboxEntity
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxBatch
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxEntity
import com.quarivo.mobilepro.dap.store.entities.outbox.OutboxAction
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import com.quarivo.mobilepro.dap.ui.summery.ControlData
import com.quarivo.mobilepro.data.common.LocationEntity
import com.quarivo.mobilepro.data.common.UserEntity
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.lang.ref.WeakReference
import java.util.Date
import java.util.UUID

/**
 * View model of one DAP form screen. It holds the record being edited as a [FormDataWithContent],
 * publishes it as a list of [DapCell]s for the recycler, and stores it in Room and the DAP outbox
 * on save. The info, change-view, filter and sub form view models build on it.
 */
open class FormDataViewModel : ViewModel(), KoinComponent {

    /**
     * Koin's inject() is lazy: each dependency is resolved the first time it is read, so it must
     * be registered before the first method that uses it runs.
     */
    protected val gson: Gson by inject()
    private val formDataDao: FormDataDao by inject()
    protected val dapFormContentDao: FormContentDao by inject()
    private val lookupDao: LookupDao by inject()
    private val customLookupDao: CustomLookupDao by inject()
    private val metaDataDao: LookupsMetaDataDao by inject()
    private val outboxDao: OutboxBatchSync by inject()
    private val outboxUploader: DapObservableFacade by inject()
    private val binaryOutboxDao: BinaryOutboxDao by inject()
    private val labels: DapTextResolver by inject()
    private val fileRepository: DapRepository2 by inject()
    /**
     * The ids of these two fill createdBy, updatedBy and the outbox user and location ids; a null
     * id becomes 0 in each case.
     */
    private val userInfo: UserEntity by inject()
    private val locationInfo: LocationEntity by inject()

    /** Key of this screen's entries in the shared ParametersViewModel. */
    val uid: String = UUID.randomUUID().toString()

    /**
     * Uid of the form shown here. A load replaces it with the list view model's form uid when that
     * view model is still held, and the title check compares against it.
     */
    var formUid: String = ""

    /** Uid of the record to open; empty for a new record. */
    private var dataUid: String = ""

    /**
     * Setting the title also records the form it was set for. A later load for a different form
     * therefore resolves a new title instead of keeping this one.
     */
    var title: String = ""
        set(value) { field = value; titleFormUid = formUid }

    /** The form [title] was set for. */
    private var titleFormUid = ""

    var parentFormUId: String = ""

    /**
     * Held weakly, so this view model does not keep the list screen's view model alive. While it
     * is held, each reload takes formUid and dataUid from it.
     */
    var listViewModel: WeakReference<FormListViewModel>? = null

    /**
     * The open record with its form content, shared by every edit method, which change it in
     * place. It is null until a load or an assignment, and after clearFromDataWithContent.
     */
    var formDataWithContent: FormDataWithContent? = null

    /** The record as cells for the recycler. */
    val formDataWithContentLiveData = MutableLiveData<ArrayList<DapCell>>()

    /** The record itself, posted after every load. */
    val formDataContentLiveData = MutableLiveData<FormDataWithContent?>()

    val dataFieldLiveEvent = MutableLiveData<Map<String, List<DapCell.RelatedDocumentCard>>>()

    val notifyAlertDialog = MutableLiveData<Boolean>()

    var requestParameterValue: Parameter? = null

    /**
     * Set on each fresh load: true when any control in any section has the type
     * MultipleActionItem.
     */
    var hasActionItems: Boolean? = false

    var executeOnceAfterRecordResponse = 0

    var backNavigationAfterAutosave = false

    var isRelatedDataAddClickbtn = false

    var cellForRelatadData: DapCell.RelatedDocumentsHeader? = null

    /**
     * When set, a load opens a new record holding the loaded record's values in place of the
     * record itself. It also lets an open record with another uid be kept on return.
     */
    var isDuplicateData = false

    /**
     * Handed to the FormDataWithContent constructor on each fresh load.
     */
    var isDuplicateCheck = false

    /**
     * Cleared only by saveEnabletofalse. checkUpdatePermission needs both this flag and the
     * record's update right to be true.
     */
    var isSaveEnabled = true

    /**
     * Filled by getMetaData off the main thread; it is null until that query returns.
     */
    var formMetaDataLookups: String? = null

    /**
     * Both this and the next field are set by updateValue before the change is queued, so they
     * name the latest edit even while earlier edits are still waiting.
     */
    var lastEditedControlIdentifier: ControlIdentifier? = null

    var lastEditedRepeaterPosition: Int? = null

    // Sound recording state of the record-audio dialog: 0 idle, 1 recording, 2 stopped.
    var recording = 0

    var mRecorder: MediaRecorder? = null

    /**
     * Path of the last sound recording. The add-sound methods copy it into the new file entry, and
     * skip the copy when it is null.
     */
    var mFileName: String? = null

    /**
     * Set together with isFormDisabled by disableFormDataWithContent. Each load then removes the
     * update right when the open form's uid matches this one.
     */
    private var disabledFormUid: String = ""

    private var isFormDisabled = false

    /**
     * Uids of the controls the user has unmasked, kept in step by updateValueForMasking; being a
     * set, it holds a uid only once.
     */
    private val unmaskedControls = mutableSetOf<String>()

    // Value changes are worked through one at a time, in the order they were made, so the cells
    // of an earlier change can't be posted after (and rebind over) those of a later one.
    private val valueChanges = Dispatchers.Default.limitedParallelism(1)

    /**
     * Takes effect at the next load that reads the stores. When listViewModel is still held, its
     * dataUid replaces this value at that load.
     */
    fun setDataUid(value: String) {
        dataUid = value
    }

    /**
     * The whole record is converted to cells on every call. postValue works from any thread, and
     * when several posts arrive before the main thread runs, only the last one is delivered.
     */
    private fun postCells() {
        val fd = formDataWithContent ?: return
        formDataWithContentLiveData.postValue(fd.asCellsArray())
    }

    //<editor-fold desc="Loading">
    /**
     * Loads the form content and the record (a new one when no data uid is set) and posts the cells.
     * The parameters describe the screen the form is opened from; only the first two are used here.
     */
    open fun queryFormDataWithContentAsCells(
        reload: Boolean = false,
        dataWithContent: FormDataWithContent? = null,
        fromAudit: Boolean = false,
        typeString: String = "",
        employees: ArrayList<String>? = null,
        auditProgramEntity: String = "",
        leadAuditors: ArrayList<String>? = null,
        fromIms: Boolean = false,
        isLocked: Boolean = false,
        imsEntityId: String = "",
        imsTypes: ArrayList<Int>? = null,
        sectionName: String = ""
    ): Job = viewModelScope.launch(Dispatchers.IO) {
        // Three cases: a record handed in is taken as it is. Otherwise the stores are read when
        // reload is asked for or nothing is open. In the remaining case the open record is only
        // posted again.
        if (dataWithContent != null) {
            formDataWithContent = dataWithContent
        } else if (reload || formDataWithContent == null) {
            // The form and record are the ones the list (or the summary) has selected.
            listViewModel?.get()?.let { formUid = it.formUid; dataUid = it.dataUid }
            // Back from a screen the form opened (scanner, related records, ...), the record being edited stays.
            val open = formDataWithContent?.takeIf { it.content?.uid == formUid && (dataUid.isEmpty() || isDuplicateData || dataUid == it.data?.uid) }
            // Content is read on every reload, even when the open record is kept, because the
            // title and hasActionItems below are worked out from it.
            val content = dapFormContentDao.getFormContentByUid(formUid)
            // With no content for the uid, an empty cell list is posted. formDataWithContent keeps
            // its old value, and formDataContentLiveData is not posted.
            if (content == null) {
                formDataWithContentLiveData.postValue(ArrayList())
                return@launch
            }
            // For a non-empty uid, a non-null result of deleteFormData is taken as the stored
            // record. An empty dataUid gives null, which leads to a new record.
            val data = if (dataUid.isNotEmpty()) formDataDao.deleteFormData(dataUid) else null
            // A duplicate is a new record holding the values of the one it copies.
            val copy = data?.takeIf { isDuplicateData }?.let { newData(content).apply { values = it.values } }
            // With no data FormDataWithContent starts a new, unsaved record with the form's default values.
            formDataWithContent = open ?: FormDataWithContent(content, copy ?: data, isDuplicateCheck = isDuplicateCheck)
            // Resolved again only when no title is set or it was set for another form. For
            // example, with the title set while formUid was A and a load now for B, the title is
            // resolved from B's content.
            if (title.isEmpty() || titleFormUid != formUid) title = labels.resolveText(content.title)
            // This check runs against the freshly read content, even when the open record was
            // kept.
            hasActionItems = content.sections.any { section -> section.controls.any { it.controlType == "MultipleActionItem" } }
        }
        // Runs on every path, including a record handed in, so a disabled form stays read-only
        // across reloads. It only clears the update right and never sets it back.
        if (isFormDisabled && formDataWithContent?.content?.uid == disabledFormUid) {
            formDataWithContent?.data?.userPermissions?.canUpdateData = false
        }
        // The record is posted before its cells, so observers of the record see it no later than
        // the cell list.
        formDataContentLiveData.postValue(formDataWithContent)
        postCells()
    }

    /**
     * Builds a fresh record for the form with a new random uid, the form's version, and the
     * injected location and user (0 for a null id). Both the update and delete rights are taken
     * from the form's create right. What the DAO's withDefaults returns is the record used.
     */
    private fun newData(content: DapFormContent): DapFormData {
        val data = DapFormData()
        data.uid = UUID.randomUUID().toString()
        data.formUid = content.uid
        data.formVersion = content.version
        data.locationId = locationInfo.Id ?: 0L
        data.createdBy = (userInfo.Id ?: 0L).toInt()
        data.createdByFullName = userInfo.FullName
        data.userPermissions.canUpdateData = content.userPermissions.canCreateData
        data.userPermissions.canDeleteData = content.userPermissions.canCreateData
        return formDataDao.withDefaults(data)
    }

    /** Loads the content of [formUid] only and hands it to [callback] on the main thread. */
    fun queryFormDataWithContent(callback: (DapFormContent?) -> Unit) {
        // The callback runs on the main thread and gets null when no content is stored for
        // formUid.
        viewModelScope.launch(Dispatchers.IO) {
            val content = dapFormContentDao.getFormContentByUid(formUid)
            withContext(Dispatchers.Main) { callback(content) }
        }
    }

    /**
     * Loads a record for a summary: the callback gets the cells, the summary lines, the form
     * title, the form uid and the record uid.
     */
    fun queryFormDataWithContent(
        formUid: String?,
        recordUid: String?,
        summary: Boolean,
        callback: (List<DapCell>, List<FormSummeryItem>, String, String, String) -> Unit
    ) {
        // Nothing is called back when either the content or the record is missing. This builds its
        // own FormDataWithContent and leaves the open record untouched.
        viewModelScope.launch(Dispatchers.IO) {
            val content = dapFormContentDao.getFormContentByUid(formUid ?: "") ?: return@launch
            val data = formDataDao.deleteFormData(recordUid ?: "") ?: return@launch
            val fd = FormDataWithContent(content, data)
            val cells = fd.asCellsArray()
            // Summary lines are built from the same cells only when asked for; otherwise the
            // callback gets an empty list.
            val lines = if (summary) fd.getFormSummery(cells, data.uid) else ArrayList()
            withContext(Dispatchers.Main) {
                callback(cells, lines, content.title, content.uid, data.uid)
            }
        }
    }

    /**
     * Returns the open record object itself, so changes made through it affect this view model.
     */
    fun getFormDataWithContentOld(): FormDataWithContent? = formDataWithContent

    /**
     * After this, the next load reads the stores again even without the reload flag.
     */
    fun clearFromDataWithContent() {
        formDataWithContent = null
    }

    /**
     * Only stored here. The next call of queryFormDataWithContentAsCells applies it and reposts;
     * the cells already posted are not changed.
     */
    fun disableFormDataWithContent(formUid: String, disable: Boolean) {
        disabledFormUid = formUid
        isFormDisabled = disable
    }

    /**
     * Readers of formMetaDataLookups that run before this query ends still see the old value.
     */
    fun getMetaData() {
        viewModelScope.launch(Dispatchers.IO) {
            formMetaDataLookups = metaDataDao.getMetaData()?.data
        }
    }
    //</editor-fold>

    //<editor-fold desc="Permissions and records">
    fun getUsesPermissionByFormUid(formUid: String?, callback: (UserPermissions?) -> Unit) {
        // The callback runs on the main thread and gets null when the form is missing.
        viewModelScope.launch(Dispatchers.IO) {
            val content = dapFormContentDao.getFormContentByUid(formUid ?: "")
            withContext(Dispatchers.Main) { callback(content?.userPermissions) }
        }
    }

    /**
     * Posts false when the form is missing or its create right is not true.
     */
    fun getFormdataContentPermissionsOnly(formUid: String): LiveData<Boolean> {
        val liveData = MutableLiveData<Boolean>()
        viewModelScope.launch(Dispatchers.IO) {
            val content = dapFormContentDao.getFormContentByUid(formUid)
            liveData.postValue(content?.userPermissions?.canCreateData ?: false)
        }
        return liveData
    }

    /**
     * A record counts as available when deleteFormData returns one for the uid.
     */
    fun getRecordIsAvaialableOrNotCheck(recordUid: String, callback: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val available = formDataDao.deleteFormData(recordUid) != null
            withContext(Dispatchers.Main) { callback(available) }
        }
    }

    /**
     * The callback gets an empty string when no record comes back for the uid.
     */
    fun getFormUidBySourceUIDNew(sourceUid: String, callback: (String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val record = formDataDao.deleteFormData(sourceUid)
            withContext(Dispatchers.Main) { callback(record?.formUid ?: "") }
        }
    }

    /**
     * False when no record is open.
     */
    fun checkUpdatePermission(): Boolean =
        isSaveEnabled && formDataWithContent?.data?.userPermissions?.canUpdateData == true

    /**
     * True only for a record with a uid (opened from the list or already saved) whose form has an
     * export template.
     */
    fun getPdfButtonVisibleorNot(): Boolean =
        !formDataWithContent?.content?.formExportTemplateUid.isNullOrEmpty() && dataUid.isNotEmpty()

    /**
     * Uses the first navigation control named Save, ignoring case, and resolves its label. The
     * result is empty when there is no such control or it has no label.
     */
    fun getSaveButtonName(): String = formDataWithContent?.content?.navigationControls
        ?.firstOrNull { it.name.equals("Save", true) }?.properties?.label?.value?.let { labels.resolveText(it) } ?: ""

    /**
     * Blocks saving in two places, the flag and the open record's update right, then reposts the
     * cells.
     */
    fun saveEnabletofalse() {
        isSaveEnabled = false
        formDataWithContent?.data?.userPermissions?.canUpdateData = false
        postCells()
    }

    /**
     * Only the signed-in user's name can be found: any other id, or null, gives an empty string.
     * The value is set at once with setValue, so this must be called on the main thread.
     */
    fun getUsername(id: Int?): LiveData<String> {
        val liveData = MutableLiveData<String>()
        liveData.value = if (id != null && id == (userInfo.Id ?: 0L).toInt()) userInfo.FullName ?: "" else ""
        return liveData
    }
    //</editor-fold>

    //<editor-fold desc="Lookups">
    open fun getCustomLookups2(
        type: String,
        displayField: String,
        additionalDisplayField: String,
        holder: DapDependencyHolder?,
        parentValues: ArrayList<Value>?,
        tag: Any?
    ): LiveData<List<DapFormCustomLookupEntity>> {
        // Picks one of four queries. With a dependency holder, results are filtered by the parent
        // control's value on the holder's data source field. Without one, the ids chosen in tag
        // are passed instead. In each branch the additional display field picks the query that
        // also returns it.
        val liveData = MutableLiveData<List<DapFormCustomLookupEntity>>()
        viewModelScope.launch(Dispatchers.IO) {
            // Computed for every call, but passed only to the two queries without a holder.
            val idList = selectedIds(tag)
            val result = if (holder != null) {
                // A parent without a value filters by the empty string.
                val parentValue = parentValueOf(holder) ?: ""
                if (additionalDisplayField.isNotEmpty())
                    customLookupDao.queryFormLookupsWithAdditionalByField(type, displayField, additionalDisplayField, holder.dataSourceField, parentValue, true, "")
                else
                    customLookupDao.queryFormLookupValuesByField(type, displayField, holder.dataSourceField, parentValue, true, "")
            } else if (additionalDisplayField.isNotEmpty()) {
                customLookupDao.queryFormLookupsWithAdditional(type, displayField, additionalDisplayField, true, "", idList)
            } else {
                customLookupDao.queryFormLookupValues(type, displayField, true, "", idList)
            }
            liveData.postValue(result)
        }
        return liveData
    }

    fun getCustomLookups(type: String, displayField: String, tag: Any?): LiveData<List<DapFormCustomLookupEntity>> =
        getCustomLookups2(type, displayField, "", null, null, tag)

    fun getLookups(
        type: String,
        displayField: String,
        additionalDisplayField: String,
        byUid: Boolean,
        holder: DapDependencyHolder?,
        parentValues: ArrayList<Value>?,
        tag: Any?
    ): LiveData<List<DapLookupHolder?>> {
        // With a holder, lookups are filtered on the holder's field by the parent's value.
        // Otherwise the sorted list for the type is returned.
        val liveData = MutableLiveData<List<DapLookupHolder?>>()
        viewModelScope.launch(Dispatchers.IO) {
            val result = if (holder != null) {
                lookupDao.getLookupHoldersByField(type, displayField, holder.dataSourceField, parentValueOf(holder) ?: "", true, "")
            } else {
                lookupDao.getLookupHoldersSorted(type, displayField, true, "")
            }
            liveData.postValue(result)
        }
        return liveData
    }

    /** The hierarchy value of the parent control, as the tree screen reads it. */
    fun getParentHierarichyControls(
        type: String,
        displayField: String,
        holder: DapDependencyHolder,
        parentValues: ArrayList<Value>?,
        tag: Any?,
        useCustomDataSource: Boolean?
    ): String = parentValueOf(holder) ?: ""

    /**
     * Finds the value of the holder's parent control. Inside a repeater it reads the record at
     * holder.position of the repeater's value; otherwise it reads the top-level value. Numbers
     * become whole numbers (12.0 gives "12", 3.7 gives "3"), a list gives its first element's
     * text, and null, an empty list or a missing repeater record gives null.
     */
    private fun parentValueOf(holder: DapDependencyHolder): String? {
        val fd = formDataWithContent ?: return null
        val value = if (holder.repeaterUid != null && holder.position != null) {
            val records = fd.anyAsRepeaterValue(fd.getDapControlValue(holder.repeaterUid).value)
            records.getOrNull(holder.position)?.values?.firstOrNull { it.controlUid == holder.parentControlUid }?.value
        } else {
            fd.getDapControlValue(holder.parentControlUid).value
        }
        return when (value) {
            null -> null
            is Number -> value.toLong().toString()
            is List<*> -> value.firstOrNull()?.toString()
            else -> value.toString()
        }
    }

    /**
     * Joins the numbers in tag with commas: listOf(4, 7.0, "x") gives "4,7", and a single number
     * gives that number. Anything else, or a list with no numbers, gives "0".
     */
    private fun selectedIds(tag: Any?): String {
        val ids = when (tag) {
            is List<*> -> tag.mapNotNull { (it as? Number)?.toLong() }
            is Number -> listOf(tag.toLong())
            else -> emptyList()
        }
        return if (ids.isEmpty()) "0" else ids.joinToString(",")
    }

    /**
     * Label of each uid's control, in the order given, resolved and joined with ", ". Uids with no
     * matching control or no label are left out, so two uids of which one is unknown give a single
     * label.
     */
    fun getLablesFromUid(uids: ArrayList<String>): String {
        val fd = formDataWithContent ?: return ""
        return uids.mapNotNull { uid ->
            fd.content?.sections?.flatMap { it.controls }?.firstOrNull { it.uid == uid }?.properties?.label?.value
        }.joinToString(", ") { labels.resolveText(it) }
    }

    /** The controls other controls depend on, as clearControls takes them. */
    fun getControls(): ArrayList<DapControl> = formDataWithContent?.getAllDependentControls() ?: ArrayList()

    /**
     * The controls listed directly in each section, flattened in section order; empty when no
     * record is open.
     */
    private fun allControls(): List<DapControl> = formDataWithContent?.content?.sections?.flatMap { it.controls } ?: emptyList()

    /**
     * Null for a null header or one without dependent columns.
     */
    fun getControlUid(header: DapCell.RelatedDocumentsHeader?): String? = header?.properties?.dependentColumns?.value
    //</editor-fold>

    //<editor-fold desc="Values">
    open fun updateValue(cell: DapCell.Control, addToDetail: Boolean): LiveData<Boolean> {
        // Returns at once; the LiveData gets whether the value changed once the change has been
        // worked through. With no open record, it holds false straight away.
        val liveData = MutableLiveData<Boolean>()
        val fd = formDataWithContent
        if (fd == null) {
            liveData.value = false
            return liveData
        }
        lastEditedControlIdentifier = ControlIdentifier(cell.control.uid, cell.repeaterUid)
        lastEditedRepeaterPosition = cell.position
        // fd is captured now, so a change already queued still applies to this record even if
        // another one is opened meanwhile.
        viewModelScope.launch(valueChanges) {
            val changed = fd.checkAndChangeValueWithResult(cell, addToDetail)
            // the form's rules on this control are run again
            if (changed) fd.checkActionsValueUpdate(cell.control.uid, cell.position)
            // the formulas that read this control are worked out again
            if (changed && addToDetail) fd.checkifUidAvailableinOtherContolrs(cell)
            // Cells are posted even when nothing changed.
            postCells()
            liveData.postValue(changed)
        }
        return liveData
    }

    /**
     * Sets a control's value from text. The multiple-choice types take the whole list, the others
     * only the first item, and each item that parses as Int becomes an Int. So ["3","a"] on
     * MultipleChoice gives [3, "a"], and ["3"] on a text control gives 3. An empty list gives an
     * empty list or null, and an unknown control uid changes nothing.
     */
    fun changeValueBasedOnControlUid(controlUid: String, values: ArrayList<String>, position: Int) {
        val fd = formDataWithContent ?: return
        val control = allControls().firstOrNull { it.uid == controlUid } ?: return
        val value: Any? = when (control.controlType) {
            "MultipleChoice", "MultiAutoComplete", "Segmented" -> ArrayList(values.map { it.toIntOrNull() ?: it })
            else -> values.firstOrNull()?.let { it.toIntOrNull() ?: it }
        }
        val section = fd.getParentSection(controlUid)
        // A position below zero, or a section that is not a Repeater, writes the top-level value.
        if (section?.dataType == "Repeater" && position >= 0) {
            val records = fd.anyAsRepeaterValue(fd.getDapControlValue(section.uid).value)
            fd.setDapControlValueInRepeater(controlUid, DapControlValue(controlUid, value, control.dataType), records, position, section.uid)
        } else {
            fd.setDapControlValue(controlUid, DapControlValue(controlUid, value, control.dataType))
        }
        // Rules are checked for the whole form (null position), on the caller's thread and not on
        // the value-change dispatcher.
        fd.checkActions(null, false)
        postCells()
    }

    fun clearControls(controls: ArrayList<DapControl>, cell: DapCell.Control) {
        formDataWithContent?.clearAllDependentControls(controls, cell)
        postCells()
    }

    /**
     * Hands the cell to setPopulateControlInformation. No cells are posted here, unlike
     * refreshControlsonRecordCreation.
     */
    fun setControlInformationInViewModel(changedCell: DapCell.Control, needToPerformSave: Boolean) {
        formDataWithContent?.setPopulateControlInformation(changedCell)
    }

    /**
     * Runs on the caller's thread and sets the result at once with setValue, so it needs the main
     * thread. Cells are posted only when checkActions reports a change at the cell's position.
     */
    fun refreshControlsonRecordCreation(changedCell: DapCell.Control): LiveData<Boolean> {
        val liveData = MutableLiveData<Boolean>()
        val fd = formDataWithContent
        liveData.value = if (fd == null) false else {
            fd.setPopulateControlInformation(changedCell)
            val changed = fd.checkActions(changedCell.position, false)
            if (changed) postCells()
            changed
        }
        return liveData
    }

    /**
     * Compares the text of the stored top-level value with currentValue. A missing value counts as
     * "", so null against "" is unchanged, while 5 against "5.0" is changed.
     */
    fun checkIfValueInControlIsChanged(changedCell: DapCell.Control, currentValue: String): Boolean {
        val saved = formDataWithContent?.getDapControlValue(changedCell.control.uid)?.value
        return "${saved ?: ""}" != currentValue
    }

    fun getStatusOfControl(changedCell: DapCell.Control): Boolean? = formDataWithContent?.getControlStatus(changedCell)

    /**
     * Sets the control's top-level value to null and keeps its data type.
     */
    fun checkUpdateNullsToSystemIdforaDuplicateRecord(controlUid: String, control: DapControl) {
        formDataWithContent?.setDapControlValue(controlUid, DapControlValue(controlUid, null, control.dataType))
    }

    /**
     * Text of the holder's value, or "" when it is null. It is set at once, so this must be called
     * on the main thread.
     */
    fun getValueAsStringLiveData(holder: ControlWithDataHolder): LiveData<String> {
        val liveData = MutableLiveData<String>()
        liveData.value = holder.data?.value?.let { "$it" } ?: ""
        return liveData
    }

    /** Links the action item to the record open in this form and stores it as an update. */
    fun linkAIToDAPRecord(actionItem: CalendarActionItemEntity, formUid: String) {
        // dataUid is empty for a new record until save sets it, so an item linked before the first
        // save gets an empty record uid.
        actionItem.formUid = formUid
        actionItem.recordUid = dataUid
        CalendarActionItemRepository.getInstance().saveActionItem(actionItem, false)
    }

    /**
     * Only reposts the cells from the open record.
     */
    fun changeActionItemsValues(actionItem: Any) {
        postCells()
    }

    /**
     * Works on the stored record, not the open one. It appends an "IDS" value holding ids and
     * writes the record back; earlier IDS entries stay, so each call adds one more. Nothing
     * happens when no record comes back.
     */
    fun addNewData(recordUid: String, sectionDefinition: Any?, ids: ArrayList<Int>) {
        viewModelScope.launch(Dispatchers.IO) {
            val data = formDataDao.deleteFormData(recordUid) ?: return@launch
            data.values.add(DapControlValue("IDS", ids, "Array"))
            formDataDao.insertFormData(data)
        }
    }
    //</editor-fold>

    //<editor-fold desc="Masking">
    fun updateValueForMasking(changedCell: DapCell.Control, unmaskedValue: Boolean) {
        // The set is kept in step first; then the record updates its own masking state for the
        // control.
        if (unmaskedValue) unmaskedControls.add(changedCell.control.uid) else unmaskedControls.remove(changedCell.control.uid)
        formDataWithContent?.setMaskingUpdateControlValue(changedCell)
    }

    fun updateValueForMaskingFileUpload(changedCell: DapCell.FileControl) {
        formDataWithContent?.setDapControlValueForFileUpload(changedCell)
    }

    fun getStatusOfFieldUnMask(changedCell: DapCell.Control): Boolean? = formDataWithContent?.getUnmaskStatus(changedCell)

    fun getStatusOfFieldUnMaskFileUpload(changedCell: DapCell.FileControl): Boolean? = formDataWithContent?.getUnmaskStatusFileUpload(changedCell)

    /**
     * True when at least one cell is a masked control.
     */
    fun checkMaskingControlsAreAvaialbleOrNot(cells: ArrayList<DapCell>): Boolean = checkMaskingControlsAreAvaialbleOrNotCount(cells) > 0

    /**
     * Counts the control cells whose mask property is on; other cell types never count.
     */
    fun checkMaskingControlsAreAvaialbleOrNotCount(cells: ArrayList<DapCell>): Int =
        cells.count { it is DapCell.Control && it.control.properties.mask.value }

    /**
     * Only for a duplicate: each masked control's value is cleared both in the cell object and in
     * the record's top-level values. No cells are posted here.
     */
    fun removeAllMaskingControlValues(cells: ArrayList<DapCell>, isDuplicate: Boolean) {
        if (!isDuplicate) return
        cells.filterIsInstance<DapCell.Control>().filter { it.control.properties.mask.value }.forEach {
            it.value.value = null
            formDataWithContent?.setDapControlValue(it.control.uid, DapControlValue(it.control.uid, null, it.control.dataType))
        }
    }

    /** On a duplicate, clears the controls of the sections the form's copy rule leaves out. */
    fun removeSectionWiseField(cells: ArrayList<DapCell>, isDuplicate: Boolean) {
        if (!isDuplicate) return
        val fd = formDataWithContent ?: return
        val rule = fd.content?.copyRule ?: return
        val excluded = { sectionUid: String? ->
            if (rule.action == "CopyEverythingExcept") rule.sectionId.contains(sectionUid) else !rule.sectionId.contains(sectionUid)
        }
        cells.filterIsInstance<DapCell.Control>().filter { excluded(fd.getParentSection(it.control.uid)?.uid) }.forEach {
            it.value.value = null
            formDataWithContent?.setDapControlValue(it.control.uid, DapControlValue(it.control.uid, null, it.control.dataType))
        }
    }

    /** Whether one of the search columns of a linked form is a masked control. */
    fun checkMaskedControlIsAvaialbleOrNot(formUid: String, searchColumns: ArrayList<String>?): LiveData<Boolean> {
        // Posts false when the form is missing or searchColumns is null.
        val liveData = MutableLiveData<Boolean>()
        viewModelScope.launch(Dispatchers.IO) {
            val content = dapFormContentDao.getFormContentByUid(formUid)
            val masked = content?.sections?.flatMap { it.controls }
                ?.any { searchColumns?.contains(it.uid) == true && it.properties.mask.value } ?: false
            liveData.postValue(masked)
        }
        return liveData
    }
    //</editor-fold>

    //<editor-fold desc="Repeaters, files and sound">
    fun addRecordToRepeater(repeaterUid: String) {
        // This and the collapse and delete methods below post cells only when the record reports
        // true for the change.
        if (formDataWithContent?.addRecordToRepeater(repeaterUid) == true) postCells()
    }

    fun deleteRecordInRepeater(repeaterUid: String, position: Int) {
        if (formDataWithContent?.deleteRecordInRepeater(repeaterUid, position) == true) postCells()
    }

    /**
     * False with no open record or when the uid is not a section. True when no maximum is set or
     * it is 0 or less; otherwise true while there are fewer records than the maximum. With a
     * maximum of 3, two records give true and three give false.
     */
    fun checkMaxRepitionsForRepeater(repeaterUid: String): Boolean {
        val fd = formDataWithContent ?: return false
        val section = fd.content?.sections?.firstOrNull { it.uid == repeaterUid } ?: return false
        val max = section.properties.maxNumOfRepetitions.value?.toInt() ?: return true
        return max <= 0 || fd.anyAsRepeaterValue(fd.getDapControlValue(repeaterUid).value).size < max
    }

    fun setCollapsedRepeaterHeader(repeaterUid: String, expanded: Boolean) {
        if (formDataWithContent?.setCollapsedRepeaterHeader(repeaterUid, expanded) == true) postCells()
    }

    fun setCollapsedRepeaterRecord(repeaterUid: String, position: Int, expanded: Boolean) {
        if (formDataWithContent?.setCollapsedRepeaterRecord(repeaterUid, position, expanded) == true) postCells()
    }

    /**
     * Removes the file entry from the open record and reposts the cells.
     */
    fun deleteFile(fileCell: DapCell.FileControl, deleteStored: Boolean) {
        formDataWithContent?.deleteFile(fileCell)
        postCells()
    }

    /**
     * Each add method asks the record for a new file entry and then copies the chosen file into
     * it. When the record gives no entry, nothing else happens.
     */
    fun addFilesToSection(sectionUid: String, filePath: String, extension: String) {
        val info = formDataWithContent?.addFileFromGalleryOrCameraToSection(sectionUid, extension) ?: return
        copyInto(filePath, info)
    }

    fun addImageFromGalleryToRepeaterRecord(repeaterUid: String, record: Int, filePath: String, extension: String) {
        val info = formDataWithContent?.addImageFromGalleryOrCameraToRepeaterRecord(repeaterUid, record, extension) ?: return
        copyInto(filePath, info)
    }

    fun addImageFromCameraToSection(sectionUid: String, filePath: String) {
        val info = formDataWithContent?.addImageFromGalleryOrCameraToSection(sectionUid) ?: return
        copyInto(filePath, info)
    }

    /**
     * The extension is the part after the path's last dot, so "/tmp/a.jpg" gives ".jpg". A path
     * with no dot gives "." followed by the whole path.
     */
    fun addImageFromCameraToRepeaterRecord(repeaterUid: String, record: Int, filePath: String) {
        val info = formDataWithContent?.addImageFromGalleryOrCameraToRepeaterRecord(repeaterUid, record, "." + filePath.substringAfterLast(".")) ?: return
        copyInto(filePath, info)
    }

    /**
     * The entry is added even when mFileName is null. In that case no file is copied and no cells
     * are posted.
     */
    fun addSoundRecordToSection(sectionUid: String) {
        val info = formDataWithContent?.addSoundRecordToSection(sectionUid) ?: return
        mFileName?.let { copyInto(it, info) }
    }

    fun addSoundRecordToRepeaterRecord(repeaterUid: String, record: Int) {
        val info = formDataWithContent?.addSoundRecordToRepeaterRecord(repeaterUid, record) ?: return
        mFileName?.let { copyInto(it, info) }
    }

    // The picked or recorded file becomes the new entry's temporary file until the record is saved.
    private fun copyInto(filePath: String, info: DapFileInfo) {
        fileRepository.updateFileName(info, filePath)
        formDataWithContent?.addFilenameForAddWhenDocumentSaved(info.name ?: "", info)
        postCells()
    }

    /**
     * Registers the edited entry under its name for an update when the record is saved.
     */
    fun notifyImageEdited(info: DapFileInfo) {
        formDataWithContent?.addFilenameForUpdateWhenDocumentSaved(info.name ?: "", info)
        postCells()
    }

    /**
     * Only reposts the cells from the open record.
     */
    fun refreshScreenAfterImageUpload(response: Any?) {
        postCells()
    }

    fun editDapFileAnnotation(controlUid: String, position: Int, repeaterUid: String?, repeaterRecord: Int?, data: ArrayList<DapControlValue>) {
        formDataWithContent?.editDapFileAnnotation(controlUid, position, repeaterUid, repeaterRecord, data)
        postCells()
    }

    /**
     * With no open record, an empty FormDataWithContent is used, so the result is never null.
     */
    fun getDataWithContentForFileAnnotation(fileCell: DapCell.FileControl): FormDataWithContent =
        (formDataWithContent ?: FormDataWithContent()).getDataWithContentForFileAnnotation(fileCell.value.annotation)

    /** Drops the temporary copies of files added to this record and not saved. */
    open suspend fun cleanupTmpFileDirectory() {
        val fd = formDataWithContent ?: return
        for (control in allControls().filter { it.controlType == "FileUpload" }) {
            fd.anyAsDapFileInfoValue(fd.getDapControlValue(control.uid).value)
                .filter { it.new == true }
                .forEach { fileRepository.deleteFile(it) }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Action items and related documents">
    fun getDataWithContentForActionItem(cell: DapCell.MultipleActionItemHeader): FormDataWithContent =
        (formDataWithContent ?: FormDataWithContent()).getDataWithContentForActionItem(cell.controlUid, -1)

    fun getDataWithContentForActionItem(cell: DapCell.ActionItemCard): FormDataWithContent =
        (formDataWithContent ?: FormDataWithContent()).getDataWithContentForActionItem(cell.controlUid, cell.position)

    /**
     * Replaces the values of the item at position. A position outside the list appends a new item
     * marked "Add" for recordUid, so with 2 items, position 5 adds a third. The whole list is then
     * written back as one Array value.
     */
    fun editActionItem(controlUid: String, position: Int, data: ArrayList<DapControlValue>, editedFiles: Map<String, EditedFileHolder>, recordUid: String) {
        val fd = formDataWithContent ?: return
        val items = fd.anyAsRepeaterValue(fd.getDapControlValue(controlUid).value)
        if (position in items.indices) {
            items[position].values = data
        } else {
            items.add(DapRepeaterValue("Add", recordUid, data))
        }
        fd.setDapControlValue(controlUid, DapControlValue(controlUid, items, "Array"))
        postCells()
    }

    /**
     * An out-of-range position removes nothing, but the list is still written back and the cells
     * reposted.
     */
    fun deleteActionItem(cell: DapCell.ActionItemCard) {
        val fd = formDataWithContent ?: return
        val items = fd.anyAsRepeaterValue(fd.getDapControlValue(cell.controlUid).value)
        if (cell.position in items.indices) items.removeAt(cell.position)
        fd.setDapControlValue(cell.controlUid, DapControlValue(cell.controlUid, items, "Array"))
        postCells()
    }

    /**
     * This and the next three give an empty string or list when no record is open.
     */
    fun getRelatedDocumentFormUid(cell: DapCell.RelatedDocumentsHeader): String = formDataWithContent?.getRelatedDocumentFormUid(cell) ?: ""

    fun getAlreadySelectedRelatedDocuments(cell: DapCell.RelatedDocumentsHeader): ArrayList<String> =
        formDataWithContent?.getAlreadySelectedRelatedDocuments(cell) ?: ArrayList()

    fun getRelatedDocumentDisplayColumns(cell: DapCell.RelatedDocumentsHeader): ArrayList<String> =
        formDataWithContent?.getRelatedDocumentDisplayColumns(cell) ?: ArrayList()

    fun getRelatedDocumentSearchColumns(cell: DapCell.RelatedDocumentsHeader): ArrayList<String> =
        formDataWithContent?.getRelatedDocumentSearchColumns(cell) ?: ArrayList()

    fun addRelatedDocumentsToControl(holder: Parameter.RelatedDataResponseHolder) {
        formDataWithContent?.addRelatedDocumentsToControl(holder)
        postCells()
    }

    fun addRelatedDocumentsToControlthroughAnotherForm(controlUid: String, formUid: String, recordUid: String, repeaterUid: String?, repeaterRecord: Int?) {
        formDataWithContent?.addRelatedDocumentsToControlAnotherForm(controlUid, formUid, recordUid, repeaterUid, repeaterRecord)
        postCells()
    }

    /**
     * Wraps the card's single document in a response holder for the same control, repeater and
     * repeater record, and adds it as if it had been picked.
     */
    fun addRelatedDocuments(controlUid: String, card: DapCell.RelatedDocumentCard) {
        val fd = formDataWithContent ?: return
        val formUid = card.relatedDocumentInfo.formUid
        fd.addRelatedDocumentsToControl(
            Parameter.RelatedDataResponseHolder(formUid, listOf(card.relatedDocumentInfo.documentUid), controlUid, card.repeaterUid, card.repeaterRecord)
        )
        postCells()
    }

    /**
     * Writes an empty Array at the top level, so every linked document of the control is removed,
     * not only one.
     */
    fun removeRelatedDocuments(controlUid: String?, value: Any?) {
        val fd = formDataWithContent ?: return
        if (controlUid == null) return
        fd.setDapControlValue(controlUid, DapControlValue(controlUid, arrayListOf<Any>(), "Array"))
        postCells()
    }

    fun deleteRelatedDocument(cell: DapCell.RelatedDocumentCard) {
        formDataWithContent?.deleteRelatedDocument(cell)
        postCells()
    }

    /**
     * No cells are posted after the notes change.
     */
    fun editNotesInRelatedDocument(cell: DapCell.RelatedDocumentCard, notes: String?) {
        formDataWithContent?.editNotesInRelatedDocument(cell, notes)
    }

    /** The display column texts of a linked record, read from the local copy of the record. */
    fun getRelatedDocumentInfoAsArrayLiveData(columnUids: ArrayList<String>, info: DapRelatedDocument): LiveData<ArrayList<String>> {
        // Each column's data becomes text, with null shown as "". With no stored record, the
        // single item is the resolved missing-data text.
        val liveData = MutableLiveData<ArrayList<String>>()
        viewModelScope.launch(Dispatchers.IO) {
            liveData.postValue(ArrayList(getRelatedDocumentInfoAsArraySync(columnUids, info).map { "${it.data ?: ""}" }))
        }
        return liveData
    }

    /**
     * Reads the stored copy of the linked record and its form content on the caller's dispatcher.
     */
    suspend fun getRelatedDocumentInfoAsArraySync(columnUids: ArrayList<String>, info: DapRelatedDocument): ArrayList<ControlData> {
        val result = ArrayList<ControlData>()
        val content = dapFormContentDao.getFormContentByUid(info.formUid)
        val record = formDataDao.deleteFormData(info.documentUid)
        // With no stored record, one entry comes back that holds the resolved missing-data text as
        // both its label and its value.
        if (record == null) {
            result.add(ControlData(labels.resolveText("Data Missing"), labels.resolveText("Data Missing")))
            return result
        }
        // One entry per column uid, in order. Masked controls show the fixed stars, and a column
        // with no control gets an empty label and the type String.
        for (column in columnUids) {
            val control = content?.sections?.flatMap { it.controls }?.firstOrNull { it.uid == column }
            val value = record.values.firstOrNull { it.controlUid == column }?.value
            val text = if (control?.properties?.mask?.value == true) "**********" else value
            result.add(ControlData(control?.properties?.label?.value ?: "", text, control?.dataType ?: "String"))
        }
        return result
    }
    //</editor-fold>

    //<editor-fold desc="Saving">
    fun validateSection(items: List<DapCell>, activity: Activity?, fromRelatedData: Boolean, parentFormUid: String): Deferred<Boolean> =
        viewModelScope.async(Dispatchers.Default) {
            // Completes false with no open record and otherwise true only when validate() returns
            // no errors for the whole open record.
            val fd = formDataWithContent ?: return@async false
            fd.validate().isEmpty()
        }

    /**
     * Validates the record, stores it in Room and queues it in the DAP outbox; the upload runs
     * through the outbox uploader. Validation errors come back in the result.
     */
    open fun save(
        fromRelatedData: Boolean = false,
        backToRelatedData: Boolean = false,
        fromAudit: Boolean = false,
        fromIms: Boolean = false,
        autoSave: Boolean = false
    ): LiveData<SaveResult> {
        // With no open record, the returned LiveData never gets a value.
        val result = MutableLiveData<SaveResult>()
        val fd = formDataWithContent ?: return result
        viewModelScope.launch(Dispatchers.IO) {
            val errors = fd.validate()
            // On errors, the cells are reposted and nothing is stored or queued.
            if (errors.isNotEmpty()) {
                postCells()
                result.postValue(SaveResult(false, errors))
                return@launch
            }
            // A record with no data leaves the result without a value.
            val data = fd.data ?: return@launch
            // A uid for which deleteFormData returns nothing counts as new. Only existing records
            // get the updated-by fields and date.
            val isNew = formDataDao.deleteFormData(data.uid) == null
            if (!isNew) {
                data.updatedBy = (userInfo.Id ?: 0L).toInt()
                data.updatedByFullName = userInfo.FullName
                data.updatedDate = Date()
            }
            // The outbox copy is taken before removeExcessValuesForSave changes the record for
            // Room. When that copy is null, the stored record itself is serialized.
            val outboxData = fd.removeExcessValuesForOutbox(null)
            fd.removeExcessValuesForSave()
            formDataDao.insertFormData(data)

            // The batch is marked ready to upload and names the saved record; null user or
            // location ids become 0.
            val batch = DapOutboxBatch()
            batch.uid = UUID.randomUUID().toString()
            batch.userId = (userInfo.Id ?: 0L).toInt()
            batch.locationId = (locationInfo.Id ?: 0L).toInt()
            batch.batchStatus = BatchStatus.ReadyToUpload
            batch.recordUid = data.uid
            val entity = DapOutboxEntity()
            entity.uid = UUID.randomUUID().toString()
            entity.userId = batch.userId
            entity.locationId = batch.locationId
            entity.entityType = "FormData"
            // ADD for a new record, UPDATE for one already stored.
            entity.action = if (isNew) OutboxAction.ADD else OutboxAction.UPDATE
            entity.originalEntityId = data.uid
            entity.batchId = batch.uid
            entity.formId = data.formUid
            entity.formVersion = data.formVersion.toInt()
            entity.entityJSON = gson.toJson(outboxData ?: data)
            // The batch is inserted before its entity, which refers to it through batchId.
            outboxDao.insertBatch(batch)
            outboxDao.insertEntity(entity)
            // the files added, edited or removed go to the file outbox, each under its entry's uid
            for (edited in fd.modifiedFiles.values) {
                val info = edited.fileInfo
                // isRepeaterAttachment takes the info's repeaterRecord, and the batch location id
                // is widened back to Long.
                val file = DapBinaryOutboxEntity(uid = UUID.randomUUID().toString(), fileInfoUid = info.uid, type = info.type ?: "", formUid = data.formUid,
                    parentUid = data.uid, controlUid = info.controlUid, name = info.name ?: "", userId = batch.userId, locationId = batch.locationId.toLong(),
                    uploadStatus = BinaryOutboxStatus.ReadyToUpload, action = edited.outboxAction, isRepeaterAttachment = info.repeaterRecord,
                    repeaterUid = info.repeaterUid, repeaterPostion = info.repeaterPosition)
                fileRepository.renameFile(info, file.uid)
                binaryOutboxDao.insert(file)
            }
            // Cleared after every file row is queued, so a later save does not queue the same
            // files again.
            fd.modifiedFiles.clear()
            // The uploader is started on the main thread once the rows are stored.
            withContext(Dispatchers.Main) { outboxUploader.start() }

            // From now on, dataUid names the saved record, so a reload opens it and the PDF button
            // check passes.
            dataUid = data.uid
            formDataContentLiveData.postValue(fd)
            // Success carries the saved record's uid.
            result.postValue(SaveResult(true, null, null, data.uid))
        }
        return result
    }
    //</editor-fold>
}
