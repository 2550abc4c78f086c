package com.quarivo.mobilepro.dap.ui.formdata

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import app.calendar.actionitem.ActionItemsFragment
import app.core.LabelManager
import app.core.SecureSettings
import app.dap.formlist.FormListViewModel
import app.dap.formlist.OneShotValue
import app.dap.landing.ActionItemLandingFragment
import dao.FormContentDao
import app.ui.bindings.ListScreenBinding
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.DapAnalytics
import com.quarivo.mobilepro.dap.DapObservableFacade
import com.quarivo.mobilepro.dap.DapRepository2
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.DapViewModelBase
import com.quarivo.mobilepro.dap.FormProgressCalculator
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataWithContent
import com.quarivo.mobilepro.dap.store.entities.metadata.SaveResult
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import com.quarivo.mobilepro.dap.ui.summery.ExportPDFManager
import com.quarivo.mobilepro.ui.main.BaseFragment
import com.quarivo.mobilepro.ui.main.MainActivity
import java.io.File
import java.lang.ref.WeakReference

class FormDataFragment() : BaseFragment() {

    private var isDuplicateData = false
    private var pbFormProgress: ProgressBar? = null
    private lateinit var fileRepositoryDelegate: Lazy<DapRepository2>
    private val fileRepository: DapRepository2 get() = fileRepositoryDelegate.value
    private lateinit var loggerDelegate: Lazy<DapAnalytics>
    private val logger: DapAnalytics get() = loggerDelegate.value
    private lateinit var labelsDelegate: Lazy<DapTextResolver>

    internal val labels: DapTextResolver get() = labelsDelegate.value
    private lateinit var outboxUploaderDelegate: Lazy<DapObservableFacade>
    private val outboxUploader: DapObservableFacade get() = outboxUploaderDelegate.value
    private lateinit var binaryUploaderDelegate: Lazy<DapViewModelBase>
    private val binaryUploader: DapViewModelBase get() = binaryUploaderDelegate.value
    private var isEditMode = false
    private var isPDFIconVisible = false

    private lateinit var recyclerAdapter: FormDataRecyclerAdapter
    private lateinit var formContentDaoDelegate: Lazy<FormContentDao>
    private val formContentDao: FormContentDao get() = formContentDaoDelegate.value
    private lateinit var modelName: String
    private var countLoad = 0
    private var spinner: Dialog? = null
    private var openingFragment: Boolean = false
    private var isRecordSaved: Boolean = false
    private var isRecordCreateFromRelatedDataControl: Boolean  = false
    private lateinit var mModelName: String
    private var progressDialog: Dialog? = null
    private lateinit var SaveButton: String
    private var recordUIDFromTheResponse: String = ""
    private var counofMaskingFields: Int = 0
    private lateinit var dapFormProgressManagerDelegate: Lazy<FormProgressCalculator>
    private val dapFormProgressManager: FormProgressCalculator get() = dapFormProgressManagerDelegate.value
    private var pd: Dialog? = null
    private var loopercount : Long = 0


    companion object {
        private var NAVIGATED_FROM_IMS = false
    }

    // Progress callback of the form progress manager; the bar is updated on the UI thread.
    private fun postFormProgress(progress: Int, max: Int) {
        activity?.runOnUiThread {
            updateProgressBar(progress, max)
        }
    }

    private fun doCheckAndCancel(){

        // On a tablet, the tablet cancel path wins even when related-data links are pending.
        if (checkifDeviceIsTablet()) {
            doTabViewCancel()
        } else if (BaseFragment.rdLinkedMap.size != 0) {
            checkCancelRD()
        } else {
            checkCancel()
        }
    }
    private fun doExportPDF(content: FormDataWithContent){
        // flagHolder turns false when the user cancels the progress dialog. The report callback
        // still dismisses the dialog but then shows neither the PDF nor the error toast.
        var flagHolder = true
        showProgressDialog {
            flagHolder = false
            dismissProgressDialog()
        }

        ExportPDFManager.getPDFReport(content,  viewModel) {
            dismissProgressDialog()
            if (flagHolder) {
                // skip when the progress dialog was cancelled
                if (it != null) {
                    showPDF(it)
                } else {
                    Toast.makeText(activity,
                        LabelManager.getInstance().getLabel("lblErrorPreviewIsNotAvailable", 9),
                        Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
        pd?.dismiss()
    }

    private fun doBack(isCancelClicked: Boolean, countSCAvliable: Boolean = false,test:Boolean = false) {
        hideSoftKeyboard()

        // deleteUnsaved runs only on the not-cancel path, for example when called from the cancel
        // dialog's Yes.
        if (!isCancelClicked) {
            deleteUnsaved()
        }
        if (checkifDeviceIsTablet() && !countSCAvliable) {
            val fm = this.fragmentManager

            val f = fm?.findFragmentByTag(ActionItemLandingFragment::class.java.name)
            val landingFragment = f as? ActionItemLandingFragment
            // The landing list is reloaded in place only for a new primary form opened from it.
            // Every other case pops the back stack.
            if(landingFragment !=null && mModelName == "primary" && !isEditMode && openingFragment){
                landingFragment.setAutoSelectPending(!test)
                landingFragment.loadFormData()
            }else{
                goBackStack2(null)
            }
        } else {
            goBackStack2(null)
        }

    }

    private fun doTabViewCancel() {
        val dialogClickListener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                android.content.DialogInterface.BUTTON_POSITIVE -> {
                    // The record created by the save response is deleted only if the response gave
                    // a uid and the record is not saved or has no data uid.
                    if ((!isRecordSaved || listViewModel.getDataUid().isNullOrEmpty()) && recordUIDFromTheResponse.isNotEmpty()
                    ) {
                        listViewModel.removeRecord(recordUIDFromTheResponse)
                    }
                    // isCancelClicked is false here, so doBack also runs deleteUnsaved.
                    doBack(false, isRecordCreateFromRelatedDataControl)
                    goBackToRDForm(false)
                    if (checkifDeviceIsTablet()) {
                        val mainActivity = activity as MainActivity
                        mainActivity.setMainVisible(false)
                    }
                }
            }
        }

        AlertDialog.Builder(activity)
            .setTitle(cancelString ?: cancelAction)
            .setMessage(cancelMsgString ?: cancelMessage)
            .setPositiveButton(yesString ?: selectYes, dialogClickListener)
            .setNegativeButton(noString ?: selectNo, dialogClickListener).show()

    }

    private fun dismissLoader(time: Long) {
        // Handler() uses the looper of the calling thread, and the spinner is dismissed on the UI
        // thread after the delay.
        Handler().postDelayed({
            dapFragmentFormDataBinding.divider.visibility = View.GONE
            activity?.runOnUiThread {
                spinner?.dismiss()
            }
        }, time)
    }

    private var fragmentForAutoSave: ActionItemsFragment? = null

    private fun executeAfterGetResponse(storeResult : SaveResult) {

        storeResult.getParameter()?.let { result ->
            val fragmentResult = parametersViewModel.getParentResponseParameterLiveData(viewModel.getUid())
            fragmentResult?.value = result
        }

        if (mModelName == "primary") {
            val dataUid2 = storeResult.entryUID
            val dataUid = dataUid2 ?: ""
            Log.d( "listViewModel", "listViewModel = $listViewModel${Thread.currentThread().name}")
            // onResult gets the entry uid, or "" when the save returned none, and then the
            // callback is reset to a no-op.
            listViewModel.onResult.value = dataUid
            listViewModel.setOnResult { }
        }
        parametersViewModel.clearParameters(viewModel.getUid())

        if (!viewModel.getBackNavigationAfterAutosave()) {
            // true is passed so that a saved record is not treated as unsaved and deleted.
            doBack(true, isRecordCreateFromRelatedDataControl)
        }

            // List navigation happens only for a primary form that is not nested in related data
            // and only while the list has loaded, non-empty content.
            if (!listViewModel.getRefreshing() && !listViewModel.getEmpty() && modelName == "primary" && !isRecordCreateFromRelatedDataControl  && BaseFragment.rdLinkedMap.size == 0) {
            if (viewModel.getBackNavigationAfterAutosave() && !viewModel.isRelatedDataAddClickbtn()) {
                if (checkifDeviceIsTablet()) {
                    setFragment1(fragmentForAutoSave, "capa.list.fragment", true)
                } else {
                    setFragment2(fragmentForAutoSave, "capa.list.fragment", true)
                }
            } else {
                if (viewModel.isRelatedDataAddClickbtn()) {
                    viewModel.setRelatedDataAddClickbtn(false)
                    // Clearing the uid keeps a later cancel from removing this saved record,
                    // because removal needs a non-empty response uid.
                    recordUIDFromTheResponse = ""
                    viewModel.getCellForRelatadData()?.let { navigateAfterSave(it)
                    }
                } else {
                    startFormSummeryFragment(storeResult.entryUID)
                }

            }

        }
        // This does nothing when there are no related-data links or when the record was created
        // from a related-data control.
        goBackToRDForm(true)
        if (isRecordCreateFromRelatedDataControl){
            SecureSettings.getInstance().setConfigValue("RelatedDataRecordCreated", "YES")
            // A missing entry uid is stored as "".
            SecureSettings.getInstance().setConfigValue("RelatedDateAdd", storeResult.entryUID ?: "")
            SecureSettings.getInstance().setConfigValue("ParentFormUID", viewModel.getFormUid())
        }
    }

    private fun getFileExtension(f: File?): String {
        try {
            return if (f != null && f.exists()) {
                val name = f.name
                // The extension starts at the first '.', so "a.tar.gz" gives ".tar.gz". A name
                // without a dot makes indexOf return -1, substring throws, and the catch returns
                // "".
                name.substring(name.indexOf("."))
            } else ""
        } catch (e: Exception) {
            return ""
        }
    }

    private fun getSavedRecordStatus() {
        viewModel.getFormDataContentLiveData().observe(viewLifecycleOwner) {
            updateSavedRecordStatus(it)
        }
    }

    private fun updateSavedRecordStatus(content: FormDataWithContent?) {
       // A null emission leaves isRecordSaved unchanged.
       content?.let {
            isRecordSaved = it.savedRecord
        }
    }

    private fun goBackToRDForm(fromSummary: Boolean) {
        try {
            if (BaseFragment.rdLinkedMap.size != 0 && !isRecordCreateFromRelatedDataControl) {
                var modelName = ""
                var keyObject: Any = ""
                var count = 0
                // Only the last entry reached in iteration is used. Every earlier entry is only
                // counted, so the whole map is walked to find it.
                for ((key, value) in BaseFragment.rdLinkedMap) {
                    count ++
                    if(BaseFragment.rdLinkedMap.size == count) {
                        keyObject = key

                        // A key such as "summery:x" sets modelName to "summery", and a key without
                        // ':' leaves it empty. Only "summery" reopens the summary screen below.
                        if (key.toString().contains(":") && key.toString().isNotEmpty()) {
                            val keys = key.toString().split(":")
                            val modelName1 = keys[0]
                            modelName = modelName1
                        }
                        // Inner keys without ':' are skipped. When several match, the last one
                        // wins, since each overwrites the form and data uid on listViewModel.
                        for (innerMap in value) {
                            if (!innerMap.key.toString().contains(":") || innerMap.key.toString().isEmpty()) {
                                continue
                            }
                            val keys1 = innerMap.key.toString().split(":")
                            val formUid = keys1[0]
                            listViewModel.setFormUid(formUid)
                            val dataUid = innerMap.value.toString()
                            listViewModel.setDataUid(dataUid)

                        }
                    }
                }
                // Only the consumed last entry is removed, so each call steps back one
                // related-data level.
                BaseFragment.rdLinkedMap.remove(keyObject)
                if (fromSummary) {
                    if (modelName == "summery") {
                        startFormSummeryFragment(listViewModel.getDataUid())
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun initViews(root: View) {
        pbFormProgress = root.findViewById<View>(R.id.pb_dap_form_progress) as? ProgressBar
        if(mModelName == "primary"){
            pbFormProgress?.visibility = View.VISIBLE
        }else{
            pbFormProgress?.visibility = View.GONE
        }

    }

    private fun loadData() {
        // The flag lives in the companion object, so it is shared by every instance of this
        // fragment.
        NAVIGATED_FROM_IMS = navigatedFromImsScreen
        if (NAVIGATED_FROM_IMS){
            cancelableDialog?.let {
                if (it.isShowing){
                    it.dismiss()
                }
            }
        }
        // listViewModel is held weakly, so the view model does not keep it alive.
        viewModel.setListViewModel(WeakReference<FormListViewModel>(listViewModel))
        viewModel.getFormDataWithContentLiveData().observe(viewLifecycleOwner) {
            applyFormDataList(it)
        }
    }

    private fun applyFormDataList(dataHolder: ArrayList<DapCell>?) {
        updateTitleAndBottomBar()
        // Null and empty lists take the same path.
        if((dataHolder != null && dataHolder.size == 0) || dataHolder == null || dataHolder?.isEmpty() == true ){
            backButtonVisible()
            progressDialog?.hide()
            // The "inactive or deleted" message shows only on the first emission after a
            // complete-form click. Later empty emissions just rebind.
            if(isCompleteFormClick && countLoad == 0 ){
                dapFragmentFormDataBinding.emptyText.text = labels.resolveText("Form you are looking for may be inactive or deleted")
                dapFragmentFormDataBinding.emptyText.visibility = View.VISIBLE
                isCompleteFormClick = false
            } else {
                dataHolder?.let {
                    setRecycleViewDataHolder(it)
                }
            }
        } else {

            if(isDuplicateData){
                if(viewModel.checkMaskingControlsAreAvaialbleOrNot(dataHolder)) {
                    counofMaskingFields = viewModel.checkMaskingControlsAreAvaialbleOrNotCount(dataHolder)
                    // The delay before dismissing the loader depends on the number of masking
                    // fields. Six or more wait 30000 ms, and five or fewer wait 5000 ms, so 6
                    // fields give 30 s and 3 fields give 5 s.
                    loopercount = if (counofMaskingFields > 5) {
                        30000
                    } else {
                        5000
                    }
                    dismissLoader(loopercount)
                }else{
                    spinner?.dismiss()
                    dapFragmentFormDataBinding.divider.visibility = View.GONE
                }
            }else{
                dapFragmentFormDataBinding.emptyText.visibility = View.GONE
            }
            // Masked values, signatures, attachments, system ids and linked items are stripped
            // before auto-population and before the adapter receives the cells.
            viewModel.removeAllMaskingControlValues(dataHolder,isDuplicateData)
            removeSignatureForDuplicateCopy(dataHolder)
            removeAttachmentForDuplicateCopy(dataHolder)
            removeSystemIdForDuplicateCopy(dataHolder)
            removeActionItemsAndRelatedData(dataHolder)
            viewModel.removeSectionWiseField(dataHolder,isDuplicateData)
            autoPopulateControl(dataHolder)
            updateValueForControl(dataHolder)
            recyclerAdapter.setDataHolder(dataHolder)
            setRecycleViewDataHolder(dataHolder)
        }
        isPDFIconVisible = viewModel.getPdfButtonVisibleorNot()
        SaveButton = viewModel.getSaveButtonName()
        dapFragmentFormDataBinding.emptyText.setTypeface(boldType)
        // Counted after every emission, empty or not. This is what makes the first-load check
        // above work.
        countLoad += 1
        invalidateOptionsMenu()
    }

    // Runs when the lookup download has finished; acts only if the event still carries its value.
    private fun performActionAfterLookupDownload(
        header: DapCell.RelatedDocumentsHeader?,
        card: DapCell.RelatedDocumentCard?,
        updateFlag: Boolean?,
        event: OneShotValue<Boolean>
    ) {
        // The download is marked finished even when the event was already handled.
        BaseFragment.isLookUpdaownloadedFinished = true
        if (event.getContentIfNotHandled() != null) {
            cancelSpinnerBackToHomeScreen(false)
            header?.let {
                createRelatedDocuments(it)
            }
            if (card != null && updateFlag != null) {
                updateRelatedData(card, updateFlag)
            }
        }
    }

    private lateinit var dapFragmentFormDataBinding: ListScreenBinding
}
