package com.quarivo.mobilepro.dap.ui.formdata

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.actionitem.ActionItemFilter
import app.calendar.actionitem.ActionItemForm
import app.calendar.actionitem.ActionItemsFragment
import app.core.AppContextHolder
import app.core.AttachmentManager
import app.core.HttpClient
import app.res2.ResourceIds
import com.quarivo.mobilepro.dap.FormUtils
import com.quarivo.mobilepro.dap.ui.formdata.holders.ControlViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import com.quarivo.mobilepro.ui.main.BaseFragment
import com.quarivo.mobilepro.ui.main.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.FormSessionHelper
import java.util.concurrent.ConcurrentHashMap

class FormDataFragment : BaseFragment() {



    private var isuniqunessProperty: Boolean = false



    private var isBackToRelatedData: Boolean = false

    private var isRecordCreateFromRelatedDataControl: Boolean = false

    private var isSelectionControl: Boolean = false

    var saveChange: Boolean = false

    private var updateValueControl: Boolean = false

    private val recyclerAdapter: FormDataRecyclerAdapter

    private var progressDialog: Dialog? = null

    private var pbFormProgress: ProgressBar? = null

    private var attachmentManager: AttachmentManager? = null
    private var isSectionRecord: Boolean = false

    private var repeaterRecordId: Int = 0



    private var isRecordSaved: Boolean = false
    private var secUid: String? = null
    private var repeaterRecIdCamera = 0
    private var isAlertDisaplying = false
    private val mModelName: String

    private var addActionItemClicked: Boolean = false
    private var changedControlId:String?=null
    private var multipickListUpdated: Boolean? = null
    private var SinglepickListUpdated: Boolean? = null
    private var isShowing: Boolean=false
    private var treeViewClicked: Boolean=false
    private var controlId: String? = null
    private var isDuplicateData: Boolean = false


    companion object {
        /**
         * This lives in the companion, so every FormDataFragment instance shares one value.
         */
        private var KEY_REPEATER: Boolean = false
    }

    /**
     * Only a related-data response also triggers an immediate save. Action item and annotation
     * results just update the model and refresh the bar.
     */
    private fun handleSubFormDataResult(fragment: FormDataFragment, parameter: Parameter?) {
        if (parameter != null) {
            when (parameter) {
                is Parameter.ActionItemHolder -> {
                    val data = parameter.formDataWithContent.data?.values ?: ArrayList()
                    val uid = parameter.formDataWithContent.data?.uid ?: ""
                    val editedFile = parameter.formDataWithContent.modifiedFiles
                    fragment.viewModel.editActionItem(
                        parameter.controlUid,
                        parameter.position,
                        data,
                        editedFile,
                        uid
                    )
                    fragment.refreshBar()
                }
                is Parameter.FileAnnotationHolder -> {
                    val data = parameter.formDataWithContent.data?.values ?: ArrayList()
                    fragment.viewModel.editDapFileAnnotation(
                        parameter.controlUid,
                        parameter.position,
                        parameter.repeaterUid,
                        parameter.repeaterRecord,
                        data
                    )
                    fragment.refreshBar()
                }

                is Parameter.RelatedDataResponseHolder -> {
                    fragment.viewModel.addRelatedDocumentsToControl(parameter)
                    fragment.refreshBar()
                    fragment.viewModel.save(
                        fragment.isRecordCreateFromRelatedDataControl,
                        fragment.isBackToRelatedData,
                        fragment.navigatedFromAuditScreen,
                        fragment.navigatedFromImsScreen,
                        true
                    )

                }
            }
            // Clearing the response after handling it means a later delivery carries null, which
            // the check at the top of this method ignores, so a result is applied only once.
            fragment.parametersViewModel.getResponseParameterLiveData(fragment.viewModel.uid)?.value = null

        }
    }

    private fun uniquenessAlertMessage(s: String) {
        try {
            val view = view
            val dialog: AlertDialog.Builder =
                AlertDialog.Builder(requireActivity())


            dialog.setTitle(
                labels.resolveText("Unique Criteria Violation")
            )
            dialog.setMessage(s).setCancelable(false)
                .setPositiveButton(
                    labels.resolveText("Ok")
                ) { ds, _ ->
                    isAlertDisaplying=false
                    ds.dismiss()
                }
            val alert = dialog.create()
            // The flag is set before show and cleared only by the Ok button, since the dialog
            // cannot be cancelled.
            isAlertDisaplying=true
            alert.show()
        } catch (e: Exception) {

        }

    }

    /**
     * A parameter matches at most one branch. Other subtypes and null leave the model untouched.
     */
    private fun applyParameterUpdate(fragment: FormDataFragment, z1: Boolean, parameter: Parameter?) {
        if (parameter != null) {
            when (parameter) {
                is Parameter.ActionItemHolder -> {
                    fragment.viewModel.setRequestParameterValue(parameter)
                    fragment.viewModel.queryFormDataWithContentAsCells(z1, parameter.formDataWithContent)
                }
            }
            when (parameter) {
                is Parameter.FileAnnotationHolder -> {
                    fragment.viewModel.setRequestParameterValue(parameter)
                    fragment.viewModel.queryFormDataWithContentAsCells(z1, parameter.formDataWithContent)
                }
            }
        }
    }
    private fun updateDataWithContent(z1: Boolean) {
        viewModel.queryFormDataWithContentAsCells(
            z1,
            null,
            navigatedFromAuditScreen,
            typeString,
            employeeList as ArrayList<String>,
            auditProgramEntity,
            LeadAuditorList as ArrayList<String>,
            navigatedFromImsScreen,

            incidentIsLocked,
            imsEntityId,
            imsTypeList as ArrayList<Int>,
            SectionName
        )
        // Each call registers another observer, which is removed with the view lifecycle.
        parametersViewModel.getParentRequestParameterLiveData(viewModel.uid)?.observe(viewLifecycleOwner) {
            onParentParameterChanged(this, z1, it)
        }
        viewModel.disableFormDataWithContent(auditAcknowladgeFormUID, disableauditAcknowladgeForm)
    }

    private val mapHolder = ConcurrentHashMap<String,ControlViewHolder>()


    private fun updateProgressBar(maxProgressCount: Int, progressCount: Int) {
        Log.d("ProgressLog", "maxProgressCount: $maxProgressCount  | progressCount: $progressCount")
        pbFormProgress?.let { progressBar ->
            FormUtils.setProgressWithTint(
                progressBar,
                maxProgressCount,
                progressCount
            )
        }
    }

    private fun updateProgressCount() {

        // Progress is counted only for the model named "primary".
        if (mModelName == "primary") {
            dapFormProgressManager.startCounting(recyclerAdapter.dataHolder, formContentDao)
        }
    }

    private fun updateTitleAndBottomBar() {
        val context = AppContextHolder.getInstance().context
        if (context != null) {
            val intent = Intent("com.quarivo.mainactivity.updatetoolbar")
            val title = auditProgramTitle
            val metadataTitle = imsTitle
            // Title precedence is the audit title when coming from audit and non-empty, then the
            // IMS title when coming from IMS and non-empty, then viewModel.title.
            when {
                navigatedFromAuditScreen && title.isNotEmpty() -> {
                    intent.putExtra("ra_title", auditProgramTitle)
                }

                (navigatedFromImsScreen && metadataTitle != null && metadataTitle.isNotEmpty()) -> intent.putExtra("ra_title", imsTitle)
                else -> {
                    intent.putExtra("ra_title", viewModel.title)
                }
            }

            intent.putExtra("bottom_bar", false)
            // Local broadcasts reach only receivers in this process. Nothing is sent when the
            // context holder is empty.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    private fun updateTitleBar() {
        // update bottom bar
        val searchItem = (activity as AppCompatActivity?)?.supportActionBar?.customView?.findViewById<SearchView>(ResourceIds.searchView)
        searchItem?.visibility = View.GONE
        updateTitleAndBottomBar()
    }

    private fun onValueUpdated(fragment: FormDataFragment, control: DapCell.Control, z1: Boolean) {
        if(z1) {
            // Only these four types, and only in selection mode, close the spinner.
            if(fragment.isSelectionControl && (control.control.controlType == "TreeView" || control.control.controlType == "MultipleChoice" || control.control.controlType == "SingleAutoComplete" || control.control.controlType == "MultiAutoComplete")) {
                fragment.cancelSpinner()
            }
            fragment.refreshBar()
            // A cleared value also clears the controls that depend on it.
            if(control.value.value==null){
                fragment. setClearDepenedentControls(control)
            }
        }
        // Pick-list flags reset only for the control that last changed. treeViewClicked always
        // resets.
        if (control.control.uid == fragment.changedControlId){
            fragment.SinglepickListUpdated = false
            fragment.multipickListUpdated = false
            fragment.isShowing = false
        }
        fragment.treeViewClicked = false
    }

    private fun updateValueForControl(list:ArrayList<DapCell>){
        try {
            // The flag is read only on entry, so clearing it inside the loop does not stop the
            // current pass. It only makes later calls do nothing until it is set again.
            if (updateValueControl==true){
                for (item in list){
                    if (item is DapCell.Control){
                        val keys = viewsMap.keys
                        for ( key in keys){
                            // Static icons are refreshed only for the key equal to controlId, and
                            // never when controlId is empty. Values are pushed for every key.
                            if (controlId != "" && key==controlId)
                                mapHolder[key]?.initStaticIcon(item.properties,false)

                            mapHolder[key]?.updateValue(item)
                            updateValueControl=false
                        }
                    }
                }
            }
        }catch (e:Exception){}
    }
    private val viewsMap = ConcurrentHashMap<String, View>()


    private fun handleSectionFieldsLoaded(fragment: FormDataFragment, item: MenuItem, list: ArrayList<*>?) {
        // This resets on every delivery, even when nothing is saved.
        KEY_REPEATER = false
        if(list != null && fragment.saveChange){
            // This is a standalone scope rather than the view lifecycle, so the save is not
            // cancelled when the view is destroyed.
            CoroutineScope(Dispatchers.IO).launch {
                saveSectionFieldChanges(fragment, list, item)
            }
        }
    }

    private fun validateSectionField(item: MenuItem) {
        // This observer is tied to the view lifecycle and goes away with it.
        viewModel.formDataWithContentLiveData.observe(viewLifecycleOwner) {
            onSectionFieldsChanged(this, item, it)
        }
    }

    private val permissionsMic : Array<String>
    private var fragmentForAutoSave: ActionItemsFragment? = null
    private fun verifyMicPermissions(requestCode: Int): Boolean {
        val permissionState = context?.let { ContextCompat.checkSelfPermission(it, Manifest.permission.RECORD_AUDIO) }
        // A null context counts as not granted. The caller gets false and must wait for the
        // permission result carrying the same requestCode.
        if (permissionState == null || permissionState != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissionsMic, requestCode)
            return false
        }
        return true
    }

    fun addActionItem(cell: DapCell.MultipleActionItemHeader) {
        val dataWithContent = viewModel.getDataWithContentForActionItem(cell)
        addActionItemClicked = true
        val holder = Parameter.ActionItemHolder(dataWithContent, -1, cell.controlUid)
        // The request is stored under viewModel.uid, the same key handleSubFormDataResult clears
        // the response for.
        parametersViewModel.setRequestParameter(viewModel.uid, holder)

        val fragment = ActionItemsFragment()
        fragment.isReadOnly = false
        fragment.sourceModule = ActionItemForm.DAP_MODULE
        fragment.isModalMode = false
        fragment.showHeader = true
        fragment.moduleId = 75L
        fragment.enableBackArrow = true
        fragment.isCreateMode = true
        fragment.formUid = viewModel.formUid
        fragment.sourceIdUi = viewModel.uid
        fragment.controlUid = holder.controlUid
        fragment.isSelectionSource = true
        fragment.dataWithContent = dataWithContent
        fragment.fromCreateFlow = true
        // When the form is the listed data itself, the finding comes from the cell's record.
        // Otherwise the list's data uid is used.
        if(viewModel.formUid == listViewModel.dataUid) {
            fragment.sourceFindingUid = cell.recordUid
        } else {
            fragment.sourceFindingUid = listViewModel.dataUid
        }
        fragment.isBackNavigation = true
        val filter = ActionItemFilter()
        // While editing, the filter is built once the content loads. For new data it is built and
        // applied immediately.
        if (listViewModel.isEditingData()){
            val stringHolder = Ref.ObjectRef<String>()
            stringHolder.element = ""
            viewModel.formDataContentLiveData.observe(this.viewLifecycleOwner) {
                onActionItemContentLoaded(fragment, stringHolder, filter, holder, it)
            }


        }else{
            fragment.isOwnerRequired = true
            if(viewModel.formUid == listViewModel.dataUid) {
                filter.dataSourceUid = cell.recordUid
                fragment.sourceFindingUid = cell.recordUid
            } else if (!listViewModel.dataUid.equals("", true)) {
                filter.dataSourceUid = listViewModel.dataUid
                fragment.sourceFindingUid = listViewModel.dataUid
            } else {
                filter.dataSourceUid = viewModel.uid
                fragment.sourceFindingUid = viewModel.uid
            }

            fragment.isBackNavigation = true
            filter.controlUid = holder.controlUid
            filter.moduleId = 75L
            fragment.applyFilter2(filter)
        }
        // There are three outcomes. Offline with uniqueness only shows an alert and never
        // navigates. A saved and unmodified record navigates without saving. Otherwise the record
        // is saved first.
        if ((!HttpClient.instance.isOnline() && isuniqunessProperty)) {

            alertMessage(labels.resolveText("This form doesn't support offline data submission"))
        }else if(isRecordSaved && !modified){

            if(isRecordSaved && !modified){
                if(checkifDeviceIsTablet()){
                    setFragment1(fragment, "capa.list.fragment", true)

                }else{ setFragment2(fragment, "capa.list.fragment", true)}


            }
        }else{
            if (isuniqunessProperty){
                showCenterProgressDialog()
                progressDialog?.show()
            }
            viewModel.save(isRecordCreateFromRelatedDataControl, isBackToRelatedData, navigatedFromAuditScreen, navigatedFromImsScreen, true).observe(viewLifecycleOwner) {
                onSaveResult(this, it)
            }
            fragmentForAutoSave = fragment
            viewModel.backNavigationAfterAutosave = true
            // With uniqueness on, this method shows progress and does not navigate; the target
            // fragment stays in fragmentForAutoSave.
            if (!isuniqunessProperty){
                if (checkifDeviceIsTablet()) {
                    setFragment1(fragment, "capa.list.fragment", true)
                } else {
                    setFragment2(fragment, "capa.list.fragment", true)
                }
            }
            }
    }


    fun addImageFromCameraToRepeaterRecord(repeaterUid: String,repeaterRecIdCamera: Int) {
        isDuplicateData=false
        secUid = repeaterUid
        this.repeaterRecIdCamera = repeaterRecIdCamera
        // The manager is kept on the fragment so it outlives this call.
        this.attachmentManager = AttachmentManager(activity, this, 75)
        // Without an intent nothing launches, but secUid and the record id are already updated.
        val intent = attachmentManager!!.createCameraIntent(activity)
        if(checkifDeviceIsTablet()){
            (activity as MainActivity).setLocationChangeAllowed(true)
        }
        intent?.let {
            // Request code 2 marks camera results; the gallery pickers use 1.
            startActivityForResult(intent, 2)
            Log.v("CAM315", "Start external Camera app")
        }
    }

    fun addImageFromCameraToSection(sectionUid: String) {
        isDuplicateData=false
        this.attachmentManager = AttachmentManager(activity, this, 75)
        // -1 marks a section target rather than a repeater record.
        repeaterRecIdCamera = -1 // Resetting the value to -1

        val intent = attachmentManager!!.createCameraIntent(activity)
        secUid = sectionUid
        if (checkifDeviceIsTablet()) {
            (activity as MainActivity).setLocationChangeAllowed(true)
        }
        intent?.let {
            startActivityForResult(intent, 2)
            Log.v("CAM315", "Start external Camera app")
        }
    }



    fun addImageFromGalleryToRepeaterRecord(sectionUid: String,repeaterRecordId: Int) {
        isDuplicateData = false
        val am = AttachmentManager(activity, this, 75)
        // If storage permission is not yet granted, nothing launches here, though secUid is still
        // updated.
        val b = am.checkStoragePermissions(activity as MainActivity, 1)
        secUid = sectionUid
        if (b) {
            val intent = am.createFilePickerIntent(activity)
            intent?.let {
                // isSectionRecord tells the result which target the picked file belongs to.
                isSectionRecord = false
                this.repeaterRecordId = repeaterRecordId

                // Limits the picker to the MIME types AttachmentManager supports.
                intent.putExtra(Intent.EXTRA_MIME_TYPES, AttachmentManager.getSupportedMimeTypes())
                startActivityForResult(intent, 1)
            }
        }
    }


    fun addImageFromGalleryToSection(sectionUid: String) {
        isDuplicateData = false
        val am = AttachmentManager(activity, this, 75)
        val b = am.checkStoragePermissions(activity as MainActivity, 1)
        secUid = sectionUid
        if (b) {
            val intent = am.createFilePickerIntent(activity)
            intent?.let {
                isSectionRecord = true
                intent.putExtra(Intent.EXTRA_MIME_TYPES, AttachmentManager.getSupportedMimeTypes())
                startActivityForResult(intent, 1)
            }
        }
    }

    fun addRecordToRepeater(repeaterUid: String) {
        // Nothing is added while the acknowledge form is disabled.
        if(!disableauditAcknowladgeForm) {
            // Session repeater and section state are cleared before the new record is added.
            FormSessionHelper().setRepeaterState("")
            FormSessionHelper().setSectionState("")

            viewModel.addRecordToRepeater(repeaterUid)
            refreshBar()
        }
    }

}
