/*
 * Turns a list screen's filter into an editable form. A form template is read from a raw resource,
 * and the controls behind the list's columns are added to it. That content is paired with the
 * list's current filter data, or with a default date filter, and published as cells. The
 * DATE_FILTER lookup supplies a fixed set of date ranges. save() hands the edited data back to the
 * list view model instead of storing it. formDataWithContent is the shared state, so save() only
 * yields a result after queryFormDataWithContentAsCells has filled it.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.form.FormViewDao
import app.dap.formview.FormViewColumns
import app.res2.RawIds
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.entities.DapFormCustomLookupEntity
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControlValue
import com.quarivo.mobilepro.dap.store.entities.metadata.DapDependencyHolder
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormContent
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormData
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataWithContent
import com.quarivo.mobilepro.dap.store.entities.metadata.SaveResult
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.Value
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import java.util.ArrayList

class FormDataFilterViewModel : FormDataViewModel() {

    private val formViewDao: FormViewDao by inject()
    private val labels: DapTextResolver by inject()
    private val context: Context by inject()
    private var inOrder = 1

    private suspend fun getColumnsUid(): Set<String> {
        val uiControlsUid = mutableSetOf<String>()
        // With no list view model, or a cleared reference, the set stays empty and only the
        // template's own controls appear in the filter form.
        val listViewModel = listViewModel?.get() ?: return uiControlsUid
        // The set keeps each column's control uid once, even when several columns point at the
        // same control.
        FormViewColumns.getColumns(formViewDao.getFormViewByUid(listViewModel.viewUid)).forEach { column ->
            uiControlsUid.add(column.controlUid)
        }
        return uiControlsUid
    }

    // Builds the filter form from the raw template and appends the list's column controls to its first section.
    private suspend fun getContent(): DapFormContent {
        // The template is parsed anew on each call, so controls added to its section do not pile
        // up across reloads.
        return context.resources.openRawResource(RawIds.formContent).bufferedReader().use { reader ->
            val jsonString = reader.readText()
            val content = gson.fromJson(jsonString, DapFormContent::class.java)
            // first() throws if the template has no sections.
            val section = content.sections.first()
            // When no stored content exists for formUid, the template is returned unchanged.
            val contentDb = dapFormContentDao.getFormContentByUid(formUid)
            val uiControlsUid = getColumnsUid()
            contentDb?.sections?.forEach { dbSection ->
                dbSection.controls.forEach { control ->
                    if ((uiControlsUid.contains(control.uid))) {
                        // Column controls become optional, visible and enabled, so any of them can
                        // be left empty or filled in as a filter.
                        control.properties.required.value = false
                        control.properties.visible.value = true
                        control.properties.enabled.value = true
                        if (control.controlType != "TreeView") {
                            // Defaults are cleared so the filter starts blank; TreeView controls
                            // keep theirs.
                            control.properties.defaultValue.value = null
                        }
                        if ((control.controlType == "FileUpload" && !control.isDeprecated) ||
                            control.controlType == "MultipleActionItem" ||
                            control.controlType == "RelatedDocuments"
                        ) {
                            // The copy keeps the property changes made above and shows these
                            // control types as a numeric field.
                            control.copy(controlType = "Numeric").also { section.controls.add(it) }
                        } else {
                            section.controls.add(control)
                        }
                    }
                }
            }
            content
        }
    }

    /**
     * Prefers the list's current filter data; the result is never null even though the type allows
     * it.
     */
    private fun getData(): DapFormData? {
        var data = listViewModel?.get()?.formData
        if (data == null) {
            data = DapFormData()
            // A new filter starts with DATE_FILTER set to "1000", the id of the "All dates" entry
            // offered by getCustomLookups2.
            data.values.add(DapControlValue("DATE_FILTER", "1000"))
        }
        return data
    }

    override fun getCustomLookups2(
        type: String,
        displayField: String,
        additionalDisplayField: String,
        holder: DapDependencyHolder?,
        values: ArrayList<Value>?,
        pageSize: Any?
    ): LiveData<List<DapFormCustomLookupEntity>> {
        // Only DATE_FILTER gets the fixed list; every other type goes to the parent lookup.
        if (type == "DATE_FILTER") {
            return MutableLiveData<List<DapFormCustomLookupEntity>>().also { liveData ->
                viewModelScope.launch(Dispatchers.Main) {
                    val list = mutableListOf<DapFormCustomLookupEntity>()
                    // The first argument is the id stored as the control value; the same resolved
                    // label fills both display fields.
                    list.add(DapFormCustomLookupEntity("1000", "type", labels.resolveText("All dates"), labels.resolveText("All dates"), true))
                    list.add(DapFormCustomLookupEntity("1001", "type", labels.resolveText("Last month"), labels.resolveText("Last month"), true))
                    list.add(DapFormCustomLookupEntity("1002", "type", labels.resolveText("Last 30 days"), labels.resolveText("Last 30 days"), true))
                    list.add(DapFormCustomLookupEntity("1003", "type", labels.resolveText("This month"), labels.resolveText("This month"), true))
                    list.add(DapFormCustomLookupEntity("1004", "type", labels.resolveText("Last week"), labels.resolveText("Last week"), true))
                    list.add(DapFormCustomLookupEntity("1005", "type", labels.resolveText("This week"), labels.resolveText("This week"), true))
                    list.add(DapFormCustomLookupEntity("1006", "type", labels.resolveText("Yesterday"), labels.resolveText("Yesterday"), true))
                    list.add(DapFormCustomLookupEntity("1007", "type", labels.resolveText("Today"), labels.resolveText("Today"), true))
                    list.add(DapFormCustomLookupEntity("1101", "type", labels.resolveText("Last 60 days"), labels.resolveText("Last 60 days"), true))
                    list.add(DapFormCustomLookupEntity("1102", "type", labels.resolveText("Last 3 months"), labels.resolveText("Last 3 months"), true))
                    list.add(DapFormCustomLookupEntity("1103", "type", labels.resolveText("Last 6 months"), labels.resolveText("Last 6 months"), true))
                    list.add(DapFormCustomLookupEntity("1104", "type", labels.resolveText("Last year"), labels.resolveText("Last year"), true))
                    list.add(DapFormCustomLookupEntity("1109", "type", labels.resolveText("Current year"), labels.resolveText("Current year"), true))
                    liveData.value = list
                }
            }
        }
        return super.getCustomLookups2(
            type,
            displayField,
            additionalDisplayField,
            holder,
            values,
            pageSize
        )
    }

    override fun queryFormDataWithContentAsCells(
        reload: Boolean,
        currentContent: FormDataWithContent?,
        online: Boolean,
        typeString: String,
        types: ArrayList<String>?,
        auditProgramEntity: String,
        auditPrograms: ArrayList<String>?,
        filtered: Boolean,
        ascending: Boolean,
        imsEntityId: String,
        statuses: ArrayList<Int>?,
        sectionName: String
    ): Job {
        // None of the arguments change what is built; each call rebuilds the content and
        // republishes it.
        return viewModelScope.launch(Dispatchers.Main) {
            val data = getData()
            // Marks the data as updatable so the filter fields can be edited whatever the stored
            // permissions say.
            data?.userPermissions?.canUpdateData = true
            // getContent suspends for the DAO lookups, so the pair is published only after the
            // full form is built.
            formDataWithContent = FormDataWithContent(getContent(), data)
            formDataWithContentLiveData.value = formDataWithContent?.asCellsArray()
        }
    }

    override fun save(
        submit: Boolean,
        syncWithServer: Boolean,
        fromMenu: Boolean,
        closeScreen: Boolean,
        resetDataStatus: Boolean
    ): LiveData<SaveResult> {

        // If no query has filled formDataWithContent, the LiveData is returned without a value and
        // observers get nothing.
        return MutableLiveData<SaveResult>().also { liveData ->
            formDataWithContent?.let {
                // Returns the edited data object to the list view model and reports success; the
                // arguments are not used and nothing is stored or synced.
                listViewModel?.get()?.formData = it.data
                liveData.value = SaveResult(true, null)
            }
        }
    }
}
