package com.quarivo.mobilepro.dap.ui.formdata

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.util.Log
import android.view.MenuItem
import com.quarivo.mobilepro.dap.DapFormProgressManager
import com.quarivo.mobilepro.dap.store.entities.metadata.SaveResult
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import com.quarivo.mobilepro.ui.main.BaseFragment
import com.quarivo.mobilepro.ui.main.MainActivity
import common.MediaTypeHelper
import app.core.SecureSettings
import compression.ImageCompressor
import databinding.DapFragmentFormDataBinding
import fileio.FileHelper
import app.incident2.IncidentDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.RecordFlags
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class FormDataFragment : BaseFragment() {

    /**
     * These are shared by every instance of the fragment in the process, not kept per screen.
     */
    companion object {
        var createRecord = false
        var KEY_REPEATER = false
        var NAVIGATED_FROM_IMS = false
    }

    private val recyclerAdapter = FormDataRecyclerAdapter()

    private lateinit var dapFragmentFormDataBinding: DapFragmentFormDataBinding
    private var progressDialog: Dialog? = null
    private var clickedOnSingleSelect = false
    private var clickedOnMultiSelect = false
    private var treeViewClicked = false
    private var multipickListUpdated: Boolean? = false
    private var SinglepickListUpdated: Boolean? = false
    private var entryUid: String? = null
    private var storeResult: SaveResult? = null
    private var stringsSelectedItems = ArrayList<String>()
    private var stringsSingleSelectedItems = ArrayList<String>()
    private var repeaterPosition: Int? = null
    private var isuniqunessProperty = false

    var isBackToRelatedData: Boolean = false

    private val toggleMap = HashMap<String,String>()

    private val dapFormProgressManager by lazy {
        // The status and data values are ignored. Any progress change only redraws the bar.
        DapFormProgressManager { statusValue, dataValue ->
            refreshBar()
        }
    }

    private fun checkApply(itemSave: MenuItem,arrayList: ArrayList<DapCell>,isRecordCreateFromRelatedDataControl:Boolean=false) {
        // The execute-once counter is reset before saving. The uniqueness branch resets it again
        // after the result arrives.
        viewModel.setExecuteOnceAfterRecordResponse(0)
        // Main dispatcher: LiveData.observe below must be called on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            val saveResult = viewModel.save(
                isRecordCreateFromRelatedDataControl,
                isBackToRelatedData,
                navigatedFromAuditScreen,
                navigatedFromImsScreen,
                false
            )

            // An observer is added to the returned LiveData on every call, and it is tied to
            // viewLifecycleOwner so it is dropped when the view is destroyed.
            saveResult.observe(viewLifecycleOwner) {
                    result ->
                    if(result.saved) {
                        // With the uniqueness property set, a successful save only keeps the entry
                        // uid and result. No navigation or parameter cleanup happens here.
                        if(isuniqunessProperty) {
                            entryUid = result.entryUID
                            storeResult = result
                            viewModel.setExecuteOnceAfterRecordResponse(0)
                        }else {
                            result.parameter?.let {
                                val rws = parametersViewModel.getParentResponseParameterLiveData(viewModel.uid)
                                rws?.value = it
                            }
                            val isPrimaryForm = mModelName == "primary"

                            if(isPrimaryForm) {
                                // When the save gives no entry uid, the list still gets an empty
                                // string.
                                val record = result.entryUID ?: ""
                                with(listViewModel) {
                                    Log.d(
                                        "listViewModel",
                                        "listViewModel = $listViewModel" + Thread.currentThread().name
                                    )
                                    onResult.value = record
                                    setOnResult {
                                    }
                                }
                            }
                            if(navigatedFromImsScreen) {
                                if (SectionName == "Root Cause Checklist") {
                                    toggleMap.clear()
                                    val sectionList = ArrayList<DapCell>()
                                    for (item in arrayList) {
                                        when (item) {
                                            is DapCell.SectionHeader -> {
                                                sectionList.add(item)
                                            }
                                        }
                                    }
                                    if (!sectionList.isNullOrEmpty()) {
                                        for(dapCell in sectionList) {
                                            // toggleMap is only filled inside these observers.
                                            // saveInvestigationSection below sends whatever
                                            // entries were delivered before it runs.
                                            viewModel.formDataContentLiveData.observe(viewLifecycleOwner) { formDataWithContent ->
                                                if (formDataWithContent != null) {
                                                    when (dapCell) {
                                                        is DapCell.SectionHeader -> {
                                                            // Visible, user-defined sections start as "noValue",
                                                            // except the section titled "Final Root Cause
                                                            // Statement", which gets no entry unless one of its
                                                            // toggles is true.
                                                            if (!dapCell.section.isSystemDefined) {
                                                                val changeableProperties =
                                                                    formDataWithContent.getIndividualProperties(
                                                                        dapCell.section.uid
                                                                    )
                                                                if (changeableProperties?.visible == true) {
                                                                    if (dapCell.section.properties.title.value.toString() != "Final Root Cause Statement") {
                                                                        toggleMap[dapCell.section.uid] =
                                                                            "noValue"
                                                                    }
                                                                }
                                                            }
                                                            for (dapControl in dapCell.section.controls) {
                                                                when (dapControl.controlType) {
                                                                    "Toggle" -> {
                                                                        val changeableProperties =
                                                                            formDataWithContent.getIndividualProperties(
                                                                                dapControl.uid
                                                                            )
                                                                        if (changeableProperties?.visible == true) {
                                                                            val value =
                                                                                formDataWithContent.getDapControlValue(
                                                                                    dapControl.uid
                                                                                )
                                                                            val stringValue =
                                                                                value?.value.toString()

                                                                            // parseBoolean is true only for "true" in any case.
                                                                            // A missing value becomes the string "null", which
                                                                            // is false. A true toggle overwrites the section's
                                                                            // "noValue" with its own string.
                                                                            if (java.lang.Boolean.parseBoolean(
                                                                                    stringValue
                                                                                )
                                                                            ) {
                                                                                toggleMap[dapCell.section.uid] =
                                                                                    stringValue
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                        }
                                                    }

                                                }

                                            }

                                        }
                                    }

                                }


                                val formDataUid = listViewModel.formUid
                                IncidentDataManager.getInstance().saveInvestigationSection(
                                    imsEntityId, imsTypeList,
                                    SectionName, toggleMap, formDataUid, result.entryUID
                                )
                            }
                            // The shared IMS flag is cleared after every successful save that
                            // navigates, whichever screen started it.
                            NAVIGATED_FROM_IMS = false



                            parametersViewModel.clearParameters(viewModel.uid)
                            doBack(true,isRecordCreateFromRelatedDataControl,true)
                            // The summary opens only for a primary form on a settled, non-empty
                            // list with no related-data links that was not started from a
                            // related-data control.
                            if(!listViewModel.refreshing && !listViewModel.empty && modelName == "primary" && !isRecordCreateFromRelatedDataControl && rdLinkedMap.size == 0){
                                startFormSummeryFragment(result.entryUID)
                            }
                            goBackToRDForm(true)
                            // These keys pass the new record and its parent form to the
                            // related-data screen through SecureSettings.
                            if(isRecordCreateFromRelatedDataControl) {
                                SecureSettings.getInstance()
                                    .setConfigValue("RelatedDataRecordCreated", "YES")
                                SecureSettings.getInstance()
                                    .setConfigValue("RelatedDateAdd",result.entryUID
                                        ?: "")
                                SecureSettings.getInstance().setConfigValue("ParentFormUID",viewModel.formUid)
                            }
                        }
                    }else {
                        // On failure the save item is enabled again so the user can retry after
                        // fixing the errors.
                        itemSave.isEnabled = true
                         recyclerAdapter.validationErrors = result.validationErrors
                        setRecycleViewDataHolder(recyclerAdapter.dataHolder)
                        recyclerAdapter.notifyDataSetChanged()

                        // Scroll to the first cell that matches a validation error
                        run loop@{
                            result.validationErrors?.forEach { validationError ->
                                var itemCount = 0
                                recyclerAdapter.dataHolder.forEach {
                                    if (it is DapCell.Control
                                        && it.control.uid == validationError.uid
                                        && it.repeaterUid == validationError.repeaterUid
                                        && it.position == validationError.position
                                    ) {
                                        dapFragmentFormDataBinding.recyclerView.layoutManager?.scrollToPosition(itemCount)
                                        return@loop
                                    }
                                    if (it is DapCell.SectionHeader && it.section.uid == validationError.uid) {
                                        dapFragmentFormDataBinding.recyclerView.layoutManager?.scrollToPosition(itemCount)
                                        return@loop
                                    }
                                    if (it is DapCell.RepeaterRecordHeader &&
                                        it.repeaterUid == validationError.uid &&
                                        it.position == validationError.position
                                    ) {
                                        dapFragmentFormDataBinding.recyclerView.layoutManager?.scrollToPosition(itemCount)
                                        return@loop
                                    }
                                    if (it is DapCell.MultipleActionItemHeader &&
                                        it.controlUid == validationError.uid
                                    ) {
                                        dapFragmentFormDataBinding.recyclerView.layoutManager?.scrollToPosition(itemCount)
                                        return@loop
                                    }
                                    if (it is DapCell.RelatedDocumentsHeader && it.controlUid == validationError.uid){
                                        dapFragmentFormDataBinding.recyclerView.layoutManager?.scrollToPosition(itemCount)
                                        return@loop
                                    }
                                    itemCount++
                                }
                            }
                        }
                        // requireActivity throws when the fragment is not attached, so the
                        // detach/attach rebuild is skipped in that case.
                        if(isAdded) {
                            requireActivity().supportFragmentManager.beginTransaction()
                                .detach(this@FormDataFragment).attach(this@FormDataFragment).commit()
                        }
                    }
            }
            // This runs once save has returned and the observer is registered, whether or not the
            // save succeeded.
            RecordFlags().setNewRecord(false)
        }

    }


    /**
     * Asks before leaving a related-data form. Only the positive button acts: it deletes unsaved
     * data, leaves the related-data form and pops the back stack. Failures while building the
     * dialog are printed and swallowed.
     */
    private fun checkCancelRD() {
        try {
            val dialogClickListener =
                DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        deleteUnsaved()
                        goBackToRDForm(false)
                        goBackStack2(null)
                    }
                }
            val builder = AlertDialog.Builder(activity)
            // Each label uses the loaded string when present and falls back to the default
            // otherwise.
            builder.setTitle(if(cancelString != null) cancelString else cancelAction).setMessage(if(cancelMsgString != null) cancelMsgString else cancelMessage)
                .setPositiveButton(if(yesString != null) yesString else selectYes, dialogClickListener)
                .setNegativeButton(if(noString != null) noString else selectNo, dialogClickListener).show()
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only images larger than 10 are compressed. Other files are returned unchanged. The !! throws
     * if the compressor returns null.
     */
    private fun checkifImageandCompress(file: File, fileName: String, fileSize: Long): File {
        var resultFile = file
        if (MediaTypeHelper.getInstance().isImage(fileName) && fileSize > 10L) {
            val compressedFile = ImageCompressor(context).compress(resultFile)
            FileHelper.transfer(compressedFile, resultFile)
            resultFile = compressedFile!!
        }
        return resultFile
    }

    /**
     * Runs once per single-select pick. Clearing clickedOnSingleSelect and setting
     * SinglepickListUpdated stops further runs until both flags are reset. It is skipped while a
     * tree-view pick is pending. SinglepickListUpdated being null would throw.
     */
    private fun checkifSinglevaluesAreChanged(){

        // Applies the single-select picklist values chosen in the activity
        if (clickedOnSingleSelect == true && !SinglepickListUpdated!! && !treeViewClicked) {
            val items = (activity as MainActivity).getSingleSelectedItems() //list of selected items

            val controlUidUpdatedSingleMultiPicklist =
                (activity as MainActivity).getSingleSelectControlUid()  //uid of the control which was last clicked

            // A null list keeps the previous selection, which is then applied again to the
            // control.
            if (items != null) {
                stringsSingleSelectedItems = items
            }


            // repeaterPosition must be set whenever a control uid is returned, or the !! throws.
            if (controlUidUpdatedSingleMultiPicklist != null) {
                viewModel.changeValueBasedOnControlUid(
                    controlUidUpdatedSingleMultiPicklist,
                    stringsSingleSelectedItems,
                    repeaterPosition!!
                )
            }

            progressDialog?.show()
            clickedOnSingleSelect = false
            SinglepickListUpdated = true
        }

    }

    /**
     * Same one-shot rule as the single-select path, driven by clickedOnMultiSelect and
     * multipickListUpdated.
     */
    private fun checkIfMultipickListValuesAreUpdated() {
        // Applies the multi-select picklist values chosen in the activity

        if (clickedOnMultiSelect == true && !multipickListUpdated!! && !treeViewClicked) {

            val items = (activity as MainActivity).getMultiSelectedItems() //list of selected items

            val controlUidUpdatedSingleMultiPicklist =
                (activity as MainActivity).getMultiSelectControlUid()  //uid of the control which was last clicked

            // A null list keeps the earlier multi-select selection.
            if (items != null) {
                stringsSelectedItems = items
            }

            if (controlUidUpdatedSingleMultiPicklist != null ) {
                viewModel.changeValueBasedOnControlUid(
                    controlUidUpdatedSingleMultiPicklist,
                    stringsSelectedItems,
                    repeaterPosition!!
                )
            }

            progressDialog?.show()
            clickedOnMultiSelect = false
            multipickListUpdated = true
        }
    }
    /**
     * Returns the view model's value as is, so the result can be null.
     */
    private fun checkIsActionItemControlIsAvailable(): Boolean? {
        return viewModel.hasActionItems
    }

}
