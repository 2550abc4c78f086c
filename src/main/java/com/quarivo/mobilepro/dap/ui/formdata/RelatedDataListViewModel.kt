/*
 * Backs a screen that lists records of a related form. It loads record uids for formUid, can
 * filter them by matching text in the searchColumnUids columns, and publishes the result through
 * listOfUidsLiveData. For each record, the search check and getRelatedDocumentInfoAsArrayLiveData
 * read the record's stored values, resolve each column's control from the form content and turn
 * the value into text with getStringValue. formUid, columnUids, searchColumnUids and excludeUids
 * are read when queries run, and inputParameter is read when save or saveCreateDataFunction
 * packages selectedUids into a response Parameter. Metadata download and summary dialogs are
 * forwarded to DapSummaryService.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.form.FormContentDao
import app.form.FormDataDao
import app.util.AppUtils
import app.util.TimeValue
import com.google.gson.internal.LazilyParsedNumber as TextValue
import com.google.gson.Gson
import com.quarivo.mobilepro.dap.DapSummaryService
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.FormStore
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControl
import com.quarivo.mobilepro.dap.store.entities.metadata.getControl
import com.quarivo.mobilepro.data.common.LanguageEntity
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex

/**
 * Open for subclassing. Its configuration is held in mutable fields that are read at query time
 * rather than at construction.
 */
open class RelatedDataListViewModel : ViewModel(), KoinComponent {


    /**
     * Returns true when the display text of any searchColumnUids value of record itemUid contains
     * searchString. It blocks the calling thread by joining the lookup coroutine inside
     * runBlocking. It returns false when form content is missing or an exception is thrown.
     */
    private fun checkSearchQueryContails(itemUid: String, searchString: String): Boolean {
        // Written inside the coroutine and read only after join has returned, so the returned
        // value reflects the finished lookup.
        var containsEntriesFromQueryResult = false
        try {
            runBlocking {
                viewModelScope.launch(Dispatchers.IO) {

                    val fieldsList = arrayListOf<String>()

                    // Without form content no control can be resolved, so the coroutine ends and
                    // the flag stays false.
                    val formContent = dapFormContentDao.getFormContentByUid(formUid) ?: return@launch

                    // The record returned here supplies the values list. A null record leaves
                    // every columnValue null, so nothing is searched.
                    val localParent = dapFormDataDao.deleteFormData(itemUid)
                    for (con in searchColumnUids) {
                        val storedControl = formContent.getControl(con)
                        if (storedControl is DapControl) {
                            // get the value of the column
                            val columnValue = localParent?.values?.firstOrNull { dapValue -> dapValue.controlUid == con }?.value
                            val stringValue = getStringValue(storedControl, columnValue)
                            // Columns whose text is null, such as a TextBox holding a non-string,
                            // take no part in the search.
                            if (stringValue != null) fieldsList.add(stringValue)
                        }
                    }
                    fieldsList.forEach {
                        // Only the field text is lowercased and searchString is used as passed.
                        // For example, "Berlin" becomes "berlin", which matches "erl" but not
                        // "Erl".
                        if (it.toLowerCase().contains(searchString))
                            containsEntriesFromQueryResult = true
                    }
                }.join()

            }

            return containsEntriesFromQueryResult
        } catch (e: Exception) {
        }

        return containsEntriesFromQueryResult
    }

    /**
     * Request that opened the screen. save and saveCreateDataFunction return null while it is
     * unset.
     */
    var inputParameter: Parameter.RelatedDataRequestHolder? = null
    /**
     * Updated from IO coroutines, which is why queryList uses postValue rather than setValue.
     */
    val listOfUidsLiveData = MutableLiveData<ArrayList<String>>()
    /**
     * A set, so each uid is selected at most once. It is turned into a list when a response is
     * built.
     */
    var selectedUids = mutableSetOf<String>()
    val dapFormDataDao: FormDataDao by inject()
    val dapFormContentDao: FormContentDao by inject()
    val gson: Gson by inject()
    private val syncMutex = Mutex()
    val repository : FormStore by inject()
    private val language : LanguageEntity  by inject()
    private val labels : DapTextResolver by inject()
    /**
     * Generated once for each ViewModel instance.
     */
    val uid = UUID.randomUUID().toString()

    // Builds the display text for the stored value of a control
    private suspend fun getStringValue(control: DapControl?, rawValue: Any?): String? {
        // Each branch either assigns columnValue or returns null. A null control has a null
        // controlType and falls into the else branch.
        var columnValue = ""


        // These drive the lookups in the choice branches. customDataSource decides between
        // string-key lookup and integer lookup.
        val dataSource = control?.properties?.dataSource?.value ?: ""
        val displayField = control?.properties?.dataSourceDisplayField?.value ?: ""
        val customDataSource = control?.properties?.useCustomDataSource?.value == true


        when (control?.controlType) {
            "Toggle" -> {

                // Renders as "label: Yes" or "label: No", with both parts resolved through labels.
                // Any value other than Boolean true gives No.
                columnValue = "${control?.properties?.label?.value?.let { labels.resolveText(it) }}: ${labels.resolveText(if (rawValue as? Boolean == true) "Yes" else "No")}"
            }
            "TextBox" -> {

                // A value that is not a String makes the whole column null.
                columnValue = rawValue as? String? ?: return null
            }
            "TextArea" -> {

                columnValue = rawValue as? String? ?: return null
            }
            "Date" -> {

                // A value that is not a Date is passed as null. The resolved Today and Yesterday
                // texts are handed to the formatter.
                val label = AppUtils.formatDateLabel(
                        rawValue as? Date,
                        language,
                        labels.resolveText("Today"),
                        labels.resolveText("Yesterday")
                )
                columnValue = label
            }


            "Time" -> {

                // The time arrives as a parsed JSON number and is converted to Int for TimeValue.
                // A value of any other type returns null.
                val value = rawValue as? TextValue
                columnValue = value?.let { TimeValue(it.toInt()).format() } ?: return null
            }

            "Segmented" -> {
                // Items are joined with ", ". With a custom data source each item must be a String
                // key resolved through getFormDataByKeys; otherwise it must be a parsed number or
                // an Int resolved through getFormsByPageEnd. Items of the wrong type are skipped.
                // For example, items 3 and 5 resolving to Red and Blue give "Red, Blue".
                val separator = ", "
                val stringBuilder = StringBuilder()

                (rawValue as? ArrayList<*>)?.forEachIndexed { index, item ->
                    val segmentValue = if (customDataSource) {
                        val value = item as? String? ?: return@forEachIndexed
                        repository.getFormDataByKeys(value, dataSource, displayField)
                    } else {
                        val value = (item as? TextValue)?.toInt() ?: item as? Int
                        ?: return@forEachIndexed
                        repository.getFormsByPageEnd(
                                value,
                                dataSource,
                                displayField
                        )
                    }

                    // The separator goes before every item except index 0.
                    val prefix = if (index == 0) "" else separator
                    stringBuilder.append(prefix).append(segmentValue)
                }

                // A raw value that is not a list gives an empty string rather than null, so the
                // column still appears.
                columnValue = stringBuilder.toString()
            }
            "MultipleChoice" -> {
                // Same lookup and joining as the Segmented branch.
                val separator = ", "
                val stringBuilder = StringBuilder()

                (rawValue as? ArrayList<*>)?.forEachIndexed { index, item ->
                    val segmentValue = if (customDataSource) {
                        val value = item as? String? ?: return@forEachIndexed
                        repository.getFormDataByKeys(value, dataSource, displayField)
                    } else {
                        val value = (item as? TextValue)?.toInt() ?: item as? Int
                        ?: return@forEachIndexed
                        repository.getFormsByPageEnd(
                                value,
                                dataSource,
                                displayField
                        )
                    }

                    val prefix = if (index == 0) "" else separator
                    stringBuilder.append(prefix).append(segmentValue)
                }

                columnValue = stringBuilder.toString()
            }
            "FileUpload" -> {

                // Shows only how many uids are stored. For example, three uids give the resolved
                // label followed by " : 3".
                val uids = (rawValue as? ArrayList<String>) ?: return null
                columnValue = "${labels.resolveText("File Upload")} : ${uids.size}"
            }
            "MultiAutoComplete" -> {
                // Same lookup and joining as the Segmented branch.
                val separator = ", "
                val stringBuilder = StringBuilder()

                (rawValue as? ArrayList<*>)?.forEachIndexed { index, item ->
                    val segmentValue = if (customDataSource) {
                        val value = item as? String? ?: return@forEachIndexed
                        repository.getFormDataByKeys(value, dataSource, displayField)
                    } else {
                        val value = (item as? TextValue)?.toInt() ?: item as? Int
                        ?: return@forEachIndexed
                        repository.getFormsByPageEnd(
                                value,
                                dataSource,
                                displayField
                        )
                    }

                    val prefix = if (index == 0) "" else separator
                    stringBuilder.append(prefix).append(segmentValue)
                }

                columnValue = stringBuilder.toString()
            }
            "DropDownList" -> {

                // Resolves a single value the same way as one list item. Here, though, a wrong
                // type or a null lookup result returns null instead of being skipped.
                columnValue =
                        (
                                if (customDataSource) {
                                    val value = rawValue as? String? ?: return null
                                    repository.getFormDataByKeys(value, dataSource, displayField)
                                } else {
                                    val value = (rawValue as? TextValue)?.toInt() ?: rawValue as? Int
                                    ?: return null
                                    repository.getFormsByPageEnd(value, dataSource, displayField)
                                }
                                ) ?: return null
            }

            "SingleAutoComplete" -> {

                // Same handling as DropDownList.
                columnValue =
                        (
                                if (customDataSource) {
                                    val value = rawValue as? String? ?: return null
                                    repository.getFormDataByKeys(value, dataSource, displayField)
                                } else {
                                    val value = (rawValue as? TextValue)?.toInt() ?: rawValue as? Int
                                    ?: return null
                                    repository.getFormsByPageEnd(value, dataSource, displayField)
                                }
                                ) ?: return null
            }
            "TreeView" -> {
                // Same lookup and joining as the Segmented branch.
                val separator = ", "
                val stringBuilder = StringBuilder()

                (rawValue as? ArrayList<*>)?.forEachIndexed { index, item ->
                    val segmentValue = if (customDataSource) {
                        val value = item as? String? ?: return@forEachIndexed
                        repository.getFormDataByKeys(value, dataSource, displayField)
                    } else {
                        val value = (item as? TextValue)?.toInt() ?: item as? Int
                        ?: return@forEachIndexed
                        repository.getFormsByPageEnd(
                                value,
                                dataSource,
                                displayField
                        )
                    }

                    val prefix = if (index == 0) "" else separator
                    stringBuilder.append(prefix).append(segmentValue)
                }

                columnValue = stringBuilder.toString()
            }
            else -> {
                // Any other control type uses toString, and a null raw value returns null.
                columnValue = rawValue?.toString() ?: return null
            }

        }
        return columnValue
    }

    var recordSectionCount: Int? = 0
    var excludeUids: ArrayList<String> = arrayListOf()
    /**
     * Read by queryList, the search check and the row builder, so it must be set before any of
     * them run.
     */
    var formUid: String = ""
    var formTitle: String = ""
    var columnUids: ArrayList<String> = arrayListOf()
    /**
     * Used only for filtering in queryList. Displayed row columns come from columnUids.
     */
    var searchColumnUids: ArrayList<String> = arrayListOf()
    var title: String = ""


    /**
     * The three suspend functions below only forward their arguments to this service.
     */
    private val metadataDownloader: DapSummaryService by inject()
    suspend fun downloadFormContent(formUid: String, activity: androidx.fragment.app.FragmentActivity?){
        metadataDownloader.downloadFormContent(formUid, activity)

    }

    suspend fun searchRelatedData(uids: ArrayList<String>, formUid: String, summaryTitle: String, activity: androidx.fragment.app.FragmentActivity?, fields: HashMap<String, String>, selectedItems: ArrayList<String>){
        // fields is copied into a new HashMap<String, Any> to match the service's parameter type.
        metadataDownloader.showSummaryDialog(uids, formUid, summaryTitle, activity, HashMap<String, Any>(fields), selectedItems )

    }
    suspend fun syncChildForm(formUid: String){
        // Forwards formUid to deleteSummary.
        metadataDownloader.deleteSummary(formUid)

    }

    /**
     * Runs on IO and returns the Job so callers can cancel or await it. An empty filter posts the
     * DAO list directly. Any other filter fetches the unfiltered list and drops each record that
     * fails checkSearchQueryContails.
     */
    fun queryList(filterText: String = ""): Job =
        viewModelScope.launch(Dispatchers.IO) {

            try {
                if (filterText == "") {
                    // The title is loaded only while formTitle is blank, so it is fetched once and
                    // then reused.
                    val uids = dapFormDataDao.updateFormViews(formUid, filterText, excludeUids)
                    if (formTitle.isBlank()) {
                        formTitle = dapFormContentDao.getFormContentByUid(formUid)?.title?.let { labels.resolveText(it) }?:""
                    }
                    listOfUidsLiveData.postValue(uids as ArrayList<String>)
                } else {
                    // An empty filter is passed so the DAO returns every record, and matching is
                    // done here one record at a time.
                    val result = dapFormDataDao.updateFormViews(formUid, "", excludeUids)
                    // Every uid in the fresh result is checked against the filter, walking a copy
                    // so that non-matching uids can be removed from result.
                    val candidates = ArrayList<String>(result)
                    candidates.forEach {
                        // Each check blocks this coroutine until it finishes, so records are
                        // tested one after another. For example, result [a, b, c] with only b
                        // matching leaves [b].
                        var containsEntriesFromQueryResult = true
                        runBlocking {
                            launch(Dispatchers.IO) {
                                containsEntriesFromQueryResult = checkSearchQueryContails(it, filterText)
                            }.join()
                        }
                        if (!containsEntriesFromQueryResult){
                            (result as ArrayList<String>).remove(it)
                        }
                    }
                    if (formTitle.isBlank()) {
                        formTitle = dapFormContentDao.getFormContentByUid(formUid)?.title?.let { labels.resolveText(it) }?:""
                    }

                    val size = candidates.size
                    // Posts the filtered result only while the unfiltered list is non-empty.
                    if (size > 0) {
                        listOfUidsLiveData.postValue(result as ArrayList<String>)
                    }
                }
            } catch (ex: Exception) {
                // On failure the error is logged and listOfUidsLiveData keeps its previous value.
                Log.e("RelatedDataListViewModel", "queryList failed", ex)
            }
        }

    /**
     * Combines selectedUids with the request's formUid, controlUid and repeater fields.
     */
    fun save(): Parameter? {
        val inputParameter =
            inputParameter ?: return null
        return Parameter.RelatedDataResponseHolder(
            inputParameter.formUid,
            selectedUids.toList(),
            inputParameter.controlUid,
            inputParameter.repeaterUid,
            inputParameter.repeaterRecord
        )
    }

    /**
     * A non-null uuid replaces the whole selection with that single uid. A null uuid keeps the
     * current selection.
     */
    fun saveCreateDataFunction(uuid: String?): Parameter?{
        val inputParameter =
            inputParameter ?: return null
        uuid?.let {
            selectedUids = mutableSetOf(it)
        }
        return   Parameter.RelatedDataResponseHolder(
            inputParameter.formUid,
            selectedUids.toList(),
            inputParameter.controlUid,
            inputParameter.repeaterUid,
            inputParameter.repeaterRecord
        )

    }


    /**
     * Builds one row's texts for itemUid in columnUids order and posts them to a new LiveData on
     * each call. The returned LiveData stays empty until the coroutine posts.
     */
    fun getRelatedDocumentInfoAsArrayLiveData(itemUid: String): LiveData<ArrayList<String>> {
        val localLiveData: MutableLiveData<ArrayList<String>> = MutableLiveData<ArrayList<String>>()
        viewModelScope.launch(Dispatchers.IO) {

            val fieldsList = arrayListOf<String>()

            // If the form content is missing, nothing is ever posted to this LiveData.
            val formContent = dapFormContentDao.getFormContentByUid(formUid) ?: return@launch

            val localParent = dapFormDataDao.deleteFormData(itemUid)
            for (con in columnUids) {
                val storedControl = formContent.getControl(con)
                if (storedControl is DapControl) {
                    // get the value of the column
                    val columnValue = localParent?.values?.firstOrNull { dapValue -> dapValue.controlUid == con }?.value
                    val stringValue = getStringValue(storedControl, columnValue)

                    // Null texts and deprecated controls are dropped, so the list can be shorter
                    // than columnUids and later entries shift position.
                    if (stringValue != null && !storedControl.isDeprecated) {
                        // Masked controls show a fixed run of asterisks in place of their text.
                        if (storedControl.properties.mask.value) {
                            fieldsList.add("**********")
                        } else {
                            fieldsList.add(stringValue)
                        }

                    }
                } else {
                    fieldsList.add("") // Column that is not a control

                }
            }

            localLiveData.postValue(fieldsList)
        }
        return localLiveData
    }

}
