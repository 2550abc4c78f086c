package com.quarivo.mobilepro.dap.ui.formdata

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core.AppContextHolder
import app.core.AttachmentManager
import app.core.HttpClient
import app.core.LabelManager
import app.core.SecureSettings
import app.dap.formlist.FormListViewModel
import app.dap.formlist.OneShotValue
import app.dap.landing.ActionItemLandingFragment
import app.editor.LoginViewModelHolder
import logging.Logger
import app.res2.ColorIds
import app.res2.MenuIds
import app.res2.ResourceIds
import app.ui.bindings.ListScreenBinding
import app.util.AppUtils
import app.util.ImageCompressor
import app.util.StyledTypefaceSpan
import app.util.UriFileResolver
import com.quarivo.mobilepro.dap.DapAction
import com.quarivo.mobilepro.dap.SingleLiveEvent
import com.quarivo.mobilepro.dap.ui.formdata.holders.ControlViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import com.quarivo.mobilepro.dap.ui.summery.FormSummeryFragment
import com.quarivo.mobilepro.ui.main.BaseFragment
import com.quarivo.mobilepro.ui.main.MainActivity
import unnamed.FormSessionHelper
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class FormDataFragment(val modelName: String) : BaseFragment() {

    private var fragmentView: View? = null
    private lateinit var parametersViewModelDelegate: Lazy<ParametersViewModel>
    private lateinit var viewModelDelegate: Lazy<FormDataViewModel>
    private lateinit var imageEditorViewModelDelegate: Lazy<LoginViewModelHolder>
    private lateinit var listViewModelDelegate: Lazy<FormListViewModel>
    private lateinit var syncNotification: LiveData<Any>
    private lateinit var binarySyncNotification: LiveData<Any>
    private var attachmentManager: AttachmentManager? = null
    var openingFragment: Boolean = false
    private var secUid: String? = null
    private var repeaterRecordId: Int = 0
    var repeaterRecord: Int? = null
    /**
     * A value of -1 sends the next camera photo to the section; any other value sends it to that
     * repeater record. The default 0 therefore means record 0.
     */
    private var repeaterRecIdCamera: Int = 0
    private var isSectionRecord: Boolean = false
    private var dapFragmentFormDataBinding: ListScreenBinding? = null
    var treeViewClicked: Boolean = false

    val imageEditorViewModel: LoginViewModelHolder
        get() {
            return imageEditorViewModelDelegate.value
        }

    val listViewModel: FormListViewModel
        get() {
            return listViewModelDelegate.value
        }

    val parametersViewModel: ParametersViewModel
        get() {
            return parametersViewModelDelegate.value
        }
    val viewModel: FormDataViewModel
        get() {
            return viewModelDelegate.value
        }

    var mModelName: String? = null

    var multipickListUpdated: Boolean? = null
    var SinglepickListUpdated: Boolean? = null
    var stringsSelectedItems: ArrayList<String>? = null
    var repeaterUID: String? = null
    var isRelatedDataControlUID: String? = null

    lateinit var metadata: MutableLiveData<Any>
    lateinit var scrollLiveEvent: SingleLiveEvent<Any>

    var isEditMode = false

    var stringsSingleSelectedItems: ArrayList<String>? = null

    var recordUIDFromTheResponse: String? = null

    var UniqueControls: ArrayList<String>? = null

    private var isuniqunessProperty = false

    var SaveButton: String? = null

    var isBackToRelatedData = false

    var isPDFIconVisible = false

    var isDuplicateCheck = false

    var isDuplicateData = false

    var isRecordSaved = false

    @JvmField
    var saveChange: Boolean = false

    private lateinit var outboxObserver: Observer<Any>
    private lateinit var binaryOutboxObserver: Observer<Any>

    private lateinit var onTreeViewClickEvent : BroadcastReceiver

    fun navigateAfterSave(cell:DapCell.RelatedDocumentsHeader){
        // The related-data control uid stays blank while the request is built. It is set again
        // only after the target form is chosen.
        SecureSettings.instance.configValue("RelatedDataControlUID", "")
        val displayColumns = viewModel.getRelatedDocumentDisplayColumns(cell)
        val searchColumns = viewModel.getRelatedDocumentSearchColumns(cell)
        val filter = viewModel.getRelatedDocumentFormUid(cell)
        val existingUids = viewModel.getAlreadySelectedRelatedDocuments(cell)
        val request = Parameter.RelatedDataRequestHolder(filter, existingUids, displayColumns, searchColumns, 0, cell.controlUid, cell.repeaterUid, cell.repeaterRecord)
        viewModel.setDataUid("")
        addRelatedDataClicked=true
        parametersViewModel.clearParameters(FormSummeryFragment::class.java.name)
        parametersViewModel.setRequestParameter(viewModel.getUid(),request)
        val relatedDataFragment = FormDataFragment("primary")

        viewModel.setParentFormUId(listViewModel.getFormUid())
        // For the same form, the data uid is cleared and a load is marked pending. Otherwise the
        // list switches to the linked form.
        val similarform=viewModel.getRelatedDocumentFormUid(cell) == listViewModel.getFormUid()

        if (similarform){
            listViewModel.setDataUid("")
            listViewModel.setLoadPending(true)

        }else{
            listViewModel.setFormUid(cell.properties?.linkedForm?.value.toString())
            SecureSettings.instance.configValue("LinkedFormUID", cell.properties?.linkedForm?.value.toString())
            getLogger().logEvent(DapAction.DapOpenDocumentList,listViewModel.getFormUid(),"00000000-0000-0000-0000-000000000000")

        }
        SecureSettings.instance.configValue("RelatedDataControlUID",cell.controlUid)
        repeaterUID=cell.repeaterUid
        repeaterRecord=cell.repeaterRecord
        isRelatedDataControlUID=cell.controlUid
        // The current form session is ended before the next form opens.
        FormSessionHelper().setSessionActive(false)
        FormSessionHelper().clearSession()
        relatedDataFragment.enableBackArrow = true
        relatedDataFragment.isRecordCreateFromRelatedDataControl=true
        SecureSettings.instance.configValue("ChildFormNavigation", "YES")
        // On tablets, an existing action-item landing screen opens the create form itself, and
        // relatedDataFragment is never shown.
        if (checkifDeviceIsTablet()){
            var actionItemLanding  = fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name) as? ActionItemLandingFragment

                if (actionItemLanding != null) {
                    actionItemLanding.openCreateForm(true)
                } else {
                    setFragment2(
                        relatedDataFragment,
                        "Swipe2DeleteFragment",
                        true
                    )
                }

        }else{
            setFragment2(relatedDataFragment, "Swipe2DeleteFragment", true)
        }
    }

    private fun handleSelectionResult(
        header: DapCell.RelatedDocumentsHeader?,
        card: DapCell.RelatedDocumentCard?,
        fieldContent: OneShotValue?,
        isDuplicate: Boolean?,
        selectionResult: OneShotValue
    ) {

        val parts = selectionResult.getValue().split(",")
        val otherControlUid = viewModel.getControlUid(header)
        // The selection value needs at least two comma-separated parts, and only the second is
        // kept. "a,b,c" stores just "b", and a value with no comma throws.
        stringsSingleSelectedItems = arrayListOf(parts[1])

        // Nothing is linked unless both a target control uid and a card exist. An empty uid posts
        // the card as the linked document instead of moving it.
        if (otherControlUid!=null &&card!=null){
            if (otherControlUid ==""){
                viewModel.dataFieldLiveEvent.postValue(mapOf("linkedDocuments" to listOf(card)))
            }else{
                // A null flag counts as not duplicate. The card is added under the other control
                // before the old value is removed from the header's control. When called from
                // observeLivedataToPerformAction, fieldContent is null, so null is passed as the
                // value to remove.
                if (isDuplicate!=true){
                    viewModel.addRelatedDocuments(otherControlUid, card)
                    viewModel.removeRelatedDocuments(header?.controlUid, fieldContent?.value)
                }

            }

        }

        Logger.info("QRSCAN-10 " + header)

        // The scroll target is set even when no document was linked.
        scrollLiveEvent.itemId= header?.controlUid
        scrollLiveEvent.position=2

    }

    fun observeLivedataToPerformAction(cells: DapCell.RelatedDocumentsHeader?, cardsChange:DapCell.RelatedDocumentCard?, isDuplicate: Boolean?) {

        Logger.info("QRSCAN-11 " + cells)
        // Each call adds another observer tied to the view lifecycle. Calling this twice runs the
        // handler twice per result until the view is destroyed.
        listViewModel.selectionResultLiveData.observe(viewLifecycleOwner) { selectionResult ->
            handleSelectionResult(cells, cardsChange, null, isDuplicate, selectionResult)
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(MenuIds.form_data, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    var loopercount = 0L

    var progressDialog: Dialog? = null

    lateinit var mapHolder: ConcurrentHashMap<String, ControlViewHolder>

    lateinit var viewsMap: ConcurrentHashMap<String, View>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dapFragmentFormDataBinding = ListScreenBinding.inflate(inflater, container, false)
        fragmentView = dapFragmentFormDataBinding?.root

        return fragmentView
    }

    override fun onDestroyView() {
        parentFragment?.let { parent ->
            parent.viewLifecycleOwner?.let { viewLifecycleOwner ->
                viewModel.formDataWithContentLiveData.removeObservers(viewLifecycleOwner)
            }
            // These lateinit observers must be assigned before the view is destroyed under a
            // parent, or the access throws. Without a parent fragment they are not removed here.
            syncNotification.removeObserver(outboxObserver)
            binarySyncNotification.removeObserver(binaryOutboxObserver)
        }
        super.onDestroyView()
    }

    private lateinit var openMultiSelect: BroadcastReceiver
    private lateinit var openSingleSelect: BroadcastReceiver
    private lateinit var dismissSpinner: BroadcastReceiver
    private lateinit var dismissSigleSelectSpinner: BroadcastReceiver
    private lateinit var mConnectivityUpdated: BroadcastReceiver
    var isRecordCreateFromRelatedDataControl: Boolean = false
    var spinner: Dialog? = null
    var pbFormProgress: ProgressBar? = null
    var addRelatedDataClicked:Boolean=false

    override fun onPause() {
        // This needs an attached activity and all six receivers assigned, since each receiver is
        // lateinit and activity is forced non-null.
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(onTreeViewClickEvent)
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(openMultiSelect)
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(openSingleSelect)
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(dismissSpinner)
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(dismissSigleSelectSpinner)
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(mConnectivityUpdated)
        super.onPause()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
      // For forms without the uniqueness property, the tapped item is disabled before it is
      // handled, whatever item it is.
      if (!isuniqunessProperty){
          item.isEnabled = false
      }
        return when (item.itemId) {
            ResourceIds.action_save -> {
                // Forms with the uniqueness property cannot be saved while offline.
                if (!HttpClient.instance.isConnected && isuniqunessProperty) {

                    alertMessage(getLabels().resolveText("This form doesn't support offline data submission"))
                } else {

                    // The progress dialog appears only for uniqueness forms, which need the server
                    // to save.
                    if (isuniqunessProperty) {
                        showCenterProgressDialog()
                        progressDialog?.show()
                    }

                    // Nothing in this method resets the flag, even if validation does not complete
                    // the save.
                    saveChange = true
                    validateSectionField(item)
                    if(checkifDeviceIsTablet()) {
                        (activity as MainActivity).setMainVisible(false)
                    }
                }
                return true
            }
            ResourceIds.action_pdf -> {
                val formDataWithContent = viewModel.getFormDataWithContentOld()
                if (formDataWithContent != null) {
                    doExportPDF(formDataWithContent)
                }
                return true
            }
            android.R.id.home -> {
                // Modified forms go through the cancel check. Otherwise the unsaved record is
                // deleted, navigation goes back, and the session is marked inactive.
                if (modified) {
                    doCheckAndCancel()
                } else {
                    deleteUnsaved()
                    goBackToRDForm(false)
                    doBack(false, isRecordCreateFromRelatedDataControl)
                    FormSessionHelper().setSessionActive(false)
                }
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun onBackPressed(): Boolean {
        // The press is always reported as handled. It returns to the related-data form only on
        // phones with linked entries, when this record was not created from a related-data control
        // and isBackToRelatedData is set.
        if (!checkifDeviceIsTablet() && rdLinkedMap.size!=0 && !isRecordCreateFromRelatedDataControl){
                if (isBackToRelatedData)
                goBackToRDForm(false)
        }

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        if (modified) {
            menu.findItem(ResourceIds.action_save).isVisible = true

            var save_label = LabelManager.instance.getLabel("lblSave", 9)

            val finalText = SpannableString(save_label)
            val color = ContextCompat.getColor(activity!!, ColorIds.dark_red_navigation)

            finalText.setSpan(ForegroundColorSpan(color), 0, finalText.length, 0)
            val typeface: Typeface = regularType
            finalText.setSpan(
                StyledTypefaceSpan("", typeface),
                0,
                finalText.length,
                0
            )

            menu.findItem(ResourceIds.action_save).title = finalText

            // While the list refreshes, Save stays visible only during a save.
            if (listViewModel.refreshing) {
                menu.findItem(ResourceIds.action_save).isVisible = listViewModel.isSaving
            }
            //If form has uniquness prop , it won't allow offline data submission
            if (HttpClient.instance.isConnected||!isuniqunessProperty){
                menu.findItem(ResourceIds.action_save).isEnabled = true
            }
        }

        // A custom save button name replaces the title even when the form is unmodified, and it is
        // resolved through the label lookup.
        if (viewModel.getSaveButtonName() != "") {
            var saveButtonName = viewModel.getSaveButtonName()
            val save_button_text = saveButtonName?.let { getLabels().resolveText(it) }

            val finalText = SpannableString(save_button_text)
            val color = ContextCompat.getColor(activity!!, ColorIds.dark_red_navigation)

            finalText.setSpan(ForegroundColorSpan(color), 0, finalText.length, 0)
            val typeface: Typeface = regularType
            finalText.setSpan(
                StyledTypefaceSpan("", typeface),
                0,
                finalText.length,
                0
            )
            menu.findItem(ResourceIds.action_save).title = finalText
        }

        // No PDF is offered without a data uid. Otherwise it shows only when the flag is set, the
        // device is online, and the form was not opened from an audit or Ims screen.
        if (listViewModel.getDataUid() == "") {
            menu.findItem(ResourceIds.action_pdf)?.isVisible = false
        } else if (isPDFIconVisible) {
            menu.findItem(ResourceIds.action_pdf)
                ?.isVisible = HttpClient.instance.isConnected && !navigatedFromAuditScreen && !navigatedFromImsScreen
        } else {
            menu.findItem(ResourceIds.action_pdf)?.isVisible = false
        }
    }

    var isSelectionControl: Boolean = false

    var pd: Dialog? = null

    var getToKnowMaskedField: Boolean = false

    var repeaterPosition: Int? = -1

    var isShowing: Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, returnIntent: Intent?) {
        // File picked from the gallery or a file explorer
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && returnIntent != null) {
            val selectedImageUri: Uri? = returnIntent.data

            var file: File? = null
            var filePath: String? = null

                val context = AppContextHolder.instance.getContext()

                // This is the initial path from the URI. It is replaced by the resolved file's
                // path when resolving succeeds and kept when resolving throws.
                filePath = AppUtils.getFilePath(context!!, selectedImageUri!!);

               // Copy the picked content into a local file
               try {
                    file = UriFileResolver.resolveFile(activity, selectedImageUri!!)
                    Log.d("file", "File...:::: uti - " + file.getPath() + " file -" + file + " : " + file.exists())
                    filePath = file?.path
                }  catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(
                        getContext(),
                        LabelManager.instance.getLabel("lblUnableToGetTheFileInfo", 9),
                        Toast.LENGTH_LONG
                    ).show()
                }

               var extension: String? = null
               extension = getFileExtension(file)
                if(!AttachmentManager.isSupportedFileType(extension)){
                    Toast.makeText(getContext(), LabelManager.instance.getLabel("lblFileNotSupported", 9),Toast.LENGTH_SHORT).show()
                return
            }

        // file stays null when resolving failed, so nothing is attached in that case.
        if(filePath!=null && extension!=null && file!=null) {

                val fileSize = file.length()
                // This is integer division into binary megabytes. 10,485,759 bytes gives 9 and is
                // accepted; 10,485,760 bytes gives 10 and is rejected.
                val fileSizeInMB = fileSize  / 1024 / 1024

               // The size was measured before this call, so the limit below applies to the file as
               // picked, not as compressed.
               checkifImageandCompress(file!! , extension, fileSizeInMB)

            // Only files under the limit reach the view model. Section attachments and
            // repeater-record attachments use different calls.
            if(fileSizeInMB< 10){

                if(isSectionRecord){
                    viewModel.addFilesToSection(secUid, filePath!!, extension)
                }
                else{
                    viewModel.addImageFromGalleryToRepeaterRecord(secUid,repeaterRecordId, filePath!!, extension)
                }
                refreshBar()
            }else{
                Toast.makeText(
                    getContext(),
                    LabelManager.instance.getLabel("lblAttachmentSizeExceedslimit", 9),
                    Toast.LENGTH_SHORT
                ).show()
            }
            }
        // Photo taken with the camera
        }   else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // With no attachment manager, the camera result is dropped.
            val manager = attachmentManager
            if (manager != null) {

                val compressor = ImageCompressor()

                val cameraFile: File = manager.getCameraPhotoFile()

                // The photo is compressed only when the compressor reports it is needed. The same
                // file path is attached either way.
                val isCompressRequired: Boolean = compressor.isCompressionRequired(cameraFile)
                if (isCompressRequired) {
                    compressor.compress(manager.getCameraPhotoFile())
                }

                if (repeaterRecIdCamera == -1) {
                    viewModel.addImageFromCameraToSection(secUid, manager.getCameraPhotoFile().path)
                    refreshBar()
                } else {
                    viewModel.addImageFromCameraToRepeaterRecord(secUid,repeaterRecIdCamera,  manager.getCameraPhotoFile().path)
                    refreshBar()
                }

            }
        }

    }

}
