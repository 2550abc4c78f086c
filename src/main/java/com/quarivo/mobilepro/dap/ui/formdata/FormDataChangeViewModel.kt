/*
 * Drives a small form for picking a saved list view, either public or private, and hands the
 * choice to the linked list view model. Loading parses the form layout from a raw JSON resource,
 * fills in its texts from the label resolver and seeds both selectors with the current viewUid.
 * Lookups fill each selector with this form's views, split by their ShouldDisplayGlobally flag.
 * Picking in one selector blanks the other and republishes the cells, and save writes the first
 * non-empty string value back as the viewUid. updateValue reuses the content kept by the last
 * query, so that query is expected to run first.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.entities.DapFormCustomLookupEntity
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControlValue
import com.quarivo.mobilepro.dap.store.entities.metadata.DapDependencyHolder
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormContent
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormData
import com.quarivo.mobilepro.dap.store.entities.metadata.DapSection
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataWithContent
import com.quarivo.mobilepro.dap.store.entities.metadata.SaveResult
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.Value
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import app.form.FormViewDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import app.res2.RawIds

class FormDataChangeViewModel : FormDataViewModel() {
    //<editor-fold desc="Local Properties">
    private val context: Context by inject()
    private val dapFormViewDao: FormViewDao by inject()
    private val labels: DapTextResolver by inject<DapTextResolver>()

    /**
     * Last built form parts: updateValue replaces data but keeps content, and both feed
     * formDataWithContent.
     */
    private var content: DapFormContent? = null
    private var data: DapFormData? = null

    /**
     * These uids link the controls in the raw JSON, the seeded values and the branches in
     * updateValue, so they must match the control uids in that resource.
     */
    private val publicViewSelector = "PUBLIC_VIEW_SELECTOR"
    private val privateViewSelector = "PRIVATE_VIEW_SELECTOR"

    private var inOrder: Int = 1
    //</editor-fold>

    //<editor-fold desc="Constructors">
    init {
        // The title is resolved once, when the view model is built.
        title = labels.resolveText("Change views")
    }
    //</editor-fold>

    //<editor-fold desc="Customize data">
    private fun getContent(): DapFormContent {
        // use closes the reader even if parsing throws, and the lambda's result is the parsed
        // content.
        return context.resources.openRawResource(RawIds.changeViewsForm).bufferedReader().use {
            val dapFormContent = gson.fromJson(it.readText(), DapFormContent::class.java)

            // Every section gets the same resolved title, whatever the JSON holds.
            dapFormContent.sections.forEach { section: DapSection ->
                section.properties.title.value = labels.resolveText("Section With View Filter")

                section.controls.forEach { dapControl ->
                    when (dapControl.uid) {
                        publicViewSelector -> dapControl.properties.label.value = labels.resolveText("Public views")
                        privateViewSelector -> dapControl.properties.label.value = labels.resolveText("Private views")
                    }
                }
            }

            return@use dapFormContent
        }
    }

    private fun getData(): DapFormData {
        val dapFormData = DapFormData()

        dapFormData.userPermissions.canUpdateData = true

        //NOTE: Get the current viewUid
        val currentViewUid: String? = listViewModel?.get()?.viewUid

        // Both selectors start with the same current viewUid, which is null when listViewModel or
        // its referent is absent.
        dapFormData.values.add(DapControlValue(publicViewSelector, currentViewUid, "String"))
        dapFormData.values.add(DapControlValue(privateViewSelector, currentViewUid, "String"))

        return dapFormData
    }
    //</editor-fold>

    //<editor-fold desc="Overrides">
    override fun getCustomLookups2(type: String, displayField: String, additionalDisplayField: String, holder: DapDependencyHolder?, parentValues: java.util.ArrayList<Value>?, tag: Any?): LiveData<List<DapFormCustomLookupEntity>> {
        val liveData = MutableLiveData<List<DapFormCustomLookupEntity>>()

        // The lookup runs on the IO dispatcher, so the list is delivered with postValue and
        // arrives after this method returns.
        viewModelScope.launch(Dispatchers.IO) {
            val views: ArrayList<DapFormCustomLookupEntity> = ArrayList<DapFormCustomLookupEntity>()

            // "Public" keeps views shown globally and "Private" keeps the rest, while any other
            // type gives an empty list. Example: views A (global) and B (not) with type "Private"
            // give [B].
            dapFormViewDao.getFormViewsByFormUid(formUid).forEach {
                if (type == "Public" && it.ShouldDisplayGlobally)
                    views.add(DapFormCustomLookupEntity(it.uid, "type", it.name, it.subTitle, true))
                else if (type == "Private" && !it.ShouldDisplayGlobally)
                    views.add(DapFormCustomLookupEntity(it.uid, "type", it.name, it.subTitle, true))
            }

            liveData.postValue(views)
        }

        return liveData
    }

    override fun queryFormDataWithContentAsCells(
            isListFloatingAction: Boolean,
            rowClickData: FormDataWithContent?,
            forceInsert: Boolean,
            typeString: String,
            allowProjectDisplay: ArrayList<String>?,
            auditProgramEntity: String,
            allowFormTypeDisplay: ArrayList<String>?,
            showFilterModule: Boolean,
            forceUpdate: Boolean,
            imsEntityId: String,
            rowPosition: ArrayList<Int>?,
            sectionName: String): Job = viewModelScope.launch(Dispatchers.IO) {
        // Both parts are rebuilt on every call, which discards earlier picks, and none of the
        // parameters affect the result.
        data = getData()
        content = getContent()

        formDataWithContent = FormDataWithContent(content, data)
        formDataWithContentLiveData.postValue(formDataWithContent?.asCellsArray())
    }

    /**
     * Save Function
     */

    override fun save(followCh: Boolean, prodCh: Boolean, executionStatus: Boolean, numberDoc: Boolean, isDraft: Boolean): LiveData<SaveResult> {
        val saveResultLiveData = MutableLiveData<SaveResult>()

        // Takes the first value that is a non-empty String. After updateValue only the picked
        // selector is non-empty, for example public "" and private "v2" give "v2". Before any
        // pick, both hold the current viewUid, and if that is null the result is "".
        val viewUid = (formDataWithContent
                ?.data
                ?.values
                ?.firstOrNull { (it.value as? String)?.run { isNotEmpty() } ?: false }
                ?.value as? String ?: ""
                )

        // An empty viewUid leaves the list view model untouched and reports failure.
        if (viewUid.isNotEmpty()) {
            listViewModel?.get()?.viewUid = viewUid
            saveResultLiveData.postValue(SaveResult(true, null))
        } else {
            saveResultLiveData.postValue(SaveResult(false, null))
        }

        return saveResultLiveData
    }

    override fun updateValue(cell: DapCell.Control, addToDetail: Boolean): LiveData<Boolean> {
        val liveData = MutableLiveData<Boolean>()

        // A fresh data object holds the picked value and blanks the other selector, so save finds
        // the picked one. Any other control uid leaves data as it was but still republishes the
        // cells.
        if (cell.control.uid == publicViewSelector) {
            val dapFormData = DapFormData()

            dapFormData.userPermissions.canUpdateData = true

            dapFormData.values.add(DapControlValue(publicViewSelector, cell.value.value, "String"))
            dapFormData.values.add(DapControlValue(privateViewSelector, "", "String"))

            data = dapFormData
        } else if (cell.control.uid == privateViewSelector) {
            val dapFormData = DapFormData()

            dapFormData.userPermissions.canUpdateData = true

            dapFormData.values.add(DapControlValue(publicViewSelector, "", "String"))
            dapFormData.values.add(DapControlValue(privateViewSelector, cell.value.value, "String"))

            data = dapFormData
        }

        formDataWithContent = FormDataWithContent(content, data)
        formDataWithContentLiveData.postValue(formDataWithContent?.asCellsArray())
        // The result is posted as true in every case, even when neither selector matched.
        liveData.postValue(true)

        return liveData
    }
    //</editor-fold>
}
