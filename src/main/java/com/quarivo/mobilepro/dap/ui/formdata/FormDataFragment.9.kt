package com.quarivo.mobilepro.dap.ui.formdata

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import com.quarivo.mobilepro.ui.main.BaseFragment
import com.quarivo.mobilepro.ui.main.HomeActivity
import com.quarivo.mobilepro.ui.main.barcode.BarcodeFragment
import app.ui.bindings.ListScreenBinding
import app.calendar.CalendarActionItemRepository
import app.core.AttachmentManager
import app.core.HttpClient as NetworkManager
import app.core.SecureSettings
import app.calendar.actionitem.ActionItemsFragment
import app.extensions.observeOnce
import app.dap.landing.ActionItemLandingFragment
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Screen that lists a form record's cells in a RecyclerView. Callers configure it through the
 * setters below before it is shown, and it saves and links related-data records when it resumes.
 */
class FormDataFragment : BaseFragment() {

    private lateinit var dapFragmentFormDataBinding: ListScreenBinding

    private var isEditMode: Boolean = false

    private var spinner: Dialog? = null
    private var progressDialog: Dialog? = null
    private var pbFormProgress: ProgressBar? = null
    private var pd: Dialog? = null


    private lateinit var recyclerAdapter: FormDataRecyclerAdapter
    private var isSelectionControl = false

    private var attachmentManager: AttachmentManager? = null


    private lateinit var syncNotification: LiveData<Any>
    private lateinit var binarySyncNotification: LiveData<Any>
    private var isPDFIconVisible: Boolean = false

    private var countLoad = 0

    private lateinit var secUid: String
    private lateinit var changedControlId: String
    private var counofMaskingFields: Int = 0
    private var getToKnowMaskedField: Boolean = false

    private var multipickListUpdated: Boolean? = null


    private var repeaterUID: String? = null
    private var repeaterRecord: Int? = null
    private var isRelatedDataControlUID: String? = null
    private var downloadedMetaData: String? = null
    private var related_control_record_uid: String? = null
    private var isRecord_Created_to_related_control: String? = null


    private var isShowing: Boolean = false
    private var openingFragment: Boolean = false
    private var isBackToRelatedData: Boolean = false
    private var isDuplicateData: Boolean = false
    private var isDuplicateCheck: Boolean = false
    private var clickedOnSingleSelect: Boolean = false
    private var clickedOnMultiSelect: Boolean = false
    private var isRecordSaved: Boolean = false
    private var addActionItemClicked: Boolean = false
    private var addRelatedDataClicked: Boolean = false
    private var addSignatureClicked: Boolean = false
    private var isuniqunessProperty: Boolean = false
    private var treeViewClicked: Boolean = false
    private var isRecordCreateFromRelatedDataControl: Boolean = false

    private lateinit var controlId: String
    private lateinit var documentId: String
    private lateinit var recordUIDFromTheResponse: String

    private lateinit var outboxObserver: Observer<Any>
    private lateinit var binaryOutboxObserver: Observer<Any>

    private lateinit var openMultiSelect: BroadcastReceiver
    private lateinit var openSingleSelect: BroadcastReceiver
    private lateinit var dismissSpinner: BroadcastReceiver
    private lateinit var dismissSigleSelectSpinner: BroadcastReceiver
    private lateinit var mConnectivityUpdated: BroadcastReceiver
    private lateinit var onTreeViewClickEvent: BroadcastReceiver

    private var loopercount: Long = 0

    private lateinit var fragmentForAutoSave: ActionItemsFragment

    /**
     * createRecord lives in the companion, so every FormDataFragment instance shares it. It is
     * false while the view is being set up and true afterwards.
     */
    companion object {
        private var createRecord = false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Request code 1 adds a gallery image to the section in secUid, so secUid must already be
        // set. Request code 2 hands the result to the attachment manager and starts the intent it
        // returns with the same code. Denied or empty results, as from a cancelled request, do
        // nothing.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1)
            addImageFromGalleryToSection(secUid)
        else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 2 ) {
            val intent =
                attachmentManager!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
            intent?.let {
                startActivityForResult(it, requestCode)
            }
        }
    }

    override fun onResume() {
        // On the first load countLoad is 0, so returning from a selection control only counts once
        // a load has happened.
        if (countLoad != 0) {
            if (clickedOnMultiSelect || clickedOnSingleSelect || treeViewClicked) {
                isSelectionControl = true
            }
        }

        // update title bar
        updateTitleBar()

        // The data reload is skipped when coming back from a multi-select or tree view.
        if (!clickedOnMultiSelect && !treeViewClicked) updateDataWithContent(!isRecordCreateFromRelatedDataControl)

        checkIfMultipickListValuesAreUpdated()

        checkifSinglevaluesAreChanged()

        // toString() turns a null config value into "null", so only an exact "YES" links the
        // record created in another form to the related-data control and then saves.
        if (isRecord_Created_to_related_control.toString() == "YES") {
            if (!viewModel.getParentFormUId().isNullOrEmpty()) listViewModel.setFormUid(viewModel.getParentFormUId())
            related_control_record_uid?.let {
                viewModel.addRelatedDocumentsToControlthroughAnotherForm(
                    isRelatedDataControlUID,
                    SecureSettings.getInstance().getConfigValue("ParentFormUID")
                        .toString(), it, repeaterUID, repeaterRecord
                )
            }
            viewModel.save(
                isRecordCreateFromRelatedDataControl, isBackToRelatedData,
                navigatedFromAuditScreen, navigatedFromImsScreen, true
            )
        }

        listViewModel.isContainsActionItem { isShowing = it }

        // Fetch the Local Broadcast Manager
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            openMultiSelect,
            IntentFilter("com.quarivo.mobilepro.multiselectdropdown")
        )
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            openSingleSelect,
            IntentFilter("com.quarivo.mobilepro.singleselectdropdown")
        )
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            onTreeViewClickEvent,
            IntentFilter("com.quarivo.mobilepro.TreeView")
        )

        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            dismissSpinner,
            IntentFilter("com.quarivo.mobilepro.dismiss")
        )
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            dismissSigleSelectSpinner,
            IntentFilter("com.quarivo.mobilepro.singleSelectdismiss")
        )

        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            mConnectivityUpdated,
            IntentFilter("com.quarivo.connectivityprovider.notification.connectivity.changed")
        )
        // super.onResume() runs only after all local receivers are registered.
        super.onResume()

        // This back handling applies only on phones, and only while the related-data stack is not
        // empty.
        if (!checkifDeviceIsTablet() && rdLinkedMap.size != 0) {
            if (!isRecordCreateFromRelatedDataControl && isBackToRelatedData) {
                // The view needs focus, or the key listener never receives the back key.
                requireView().requestFocus()
                requireView().setOnKeyListener { _, keyCode, _ ->
                    if (keyCode == KeyEvent.KEYCODE_BACK &&
                        rdLinkedMap.size != 0
                    ) {
                        // The popped entry is the record being left. peek() then gives the one to
                        // return to, or null if the stack held a single entry; in that case only
                        // the normal back navigation happens.
                        rdLinkedMap.pop()
                        val rdRecord = rdLinkedMap.peek()
                        (activity!! as HomeActivity).onBackPressed()
                        if (rdRecord != null)
                            if (rdRecord.formUid.isNotEmpty()) {
                                // With an empty recordUid the form is reopened without a record
                                // instead of on a specific record.
                                if (rdRecord.recordUid.isNotEmpty()) {
                                    (activity!! as HomeActivity).addFragment(
                                        FormDataFragment.newInstance(
                                            rdRecord.formUid,
                                            rdRecord.recordUid,
                                            recordOnlyTab = true,
                                            tabValue = rdRecord.tabType,
                                            relatedRecordName = rdRecord.recordName,
                                            navigateBackToRecord = true,
                                            sectionName = rdRecord.sectionNames,
                                            fromHomeScreen = false,
                                            actionItemFragmentValue = if (rdRecord.actionItemFragment.toString() == "yes") true else false
                                        ), rdRecord.recordName.toUpperCase()
                                    )
                                } else {
                                    (activity!! as HomeActivity).addFragment(
                                        FormDataFragment.newInstance(
                                            rdRecord.formUid,
                                            "",
                                            tabValue = rdRecord.tabType,
                                            sectionName = rdRecord.sectionNames,
                                            fromHomeScreen = false,
                                            actionItemFragmentValue = if (rdRecord.actionItemFragment.toString() == "yes") true else false
                                        ), rdRecord.recordName.toUpperCase()
                                    )
                                }
                            }

                        // Returning true consumes the back key; false leaves it to the default
                        // handling.
                        true
                    } else {
                        false
                    }
                }
            }
        }
    }


    override fun onStop() {

        super.onStop()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        try {

            dapFragmentFormDataBinding.list.run {

                adapter = recyclerAdapter
                layoutManager = LinearLayoutManager(activity)
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        scrollLiveEvent.value = true
                    }
                })

                // The loader is built only when no spinner exists yet, so a recreated view does
                // not stack loaders. spinner?.show() does nothing if showLoaderForCopyRecord left
                // it null.
                if (isDuplicateData && spinner == null) {
                    showLoaderForCopyRecord()
                    dapFragmentFormDataBinding.divider.visibility = View.VISIBLE
                    spinner?.show()
                }
                createRecord = false
                viewModel.setDuplicateData(isDuplicateData)
                viewModel.setDuplicateCheck(isDuplicateCheck)
                listViewModel.isContainsActionItem { isShowing = it }
                // observeForever ignores the lifecycle, so these observers stay active until
                // removeObserver is called on them.
                syncNotification.observeForever(outboxObserver)
                binarySyncNotification.observeForever(binaryOutboxObserver)
                initViews(view)

                Log.d("FORM_UID","formUID listViewModel: ${listViewModel.getFormUid()}")
                Log.d("FORM_UID","formUID Viewmodel: ${viewModel.getFormUid()}")
                Log.d("FORM_UID","Viewmodel title: ${viewModel.getTitle()}")


                // The pending scan request is cleared and marked handled so the scan result is
                // consumed only once.
                if (BarcodeFragment.isScanRequested()) {
                    BarcodeFragment.setScanRequested(
                        false
                    )
                    BarcodeFragment.setScanHandled(true)
                }

                viewModel.getFormMetaDataLookups()?.let {
                    it.observeOnce { refreshMetaData ->
                        if (refreshMetaData.toString() == "") viewModel.getMetaData()
                    }

                }
                related_control_record_uid =
                    SecureSettings.getInstance().getConfigValue("RelatedDateAdd")
                isRecord_Created_to_related_control =
                    SecureSettings.getInstance().getConfigValue("RelatedDataRecordCreated")

                // When child-form navigation is "YES" and a parent form uid exists, the list view
                // model is pointed at the parent form. This is skipped for records created from a
                // related-data control.
                if (!isRecordCreateFromRelatedDataControl && SecureSettings.getInstance()
                        .getConfigValue("ChildFormNavigation")
                        .toString() == "YES" && viewModel.getParentFormUId().isNotEmpty()
                ) listViewModel.setFormUid(viewModel.getParentFormUId())
                // This runs in GlobalScope, so it is not tied to the fragment's lifecycle, and the
                // surrounding try/catch does not cover exceptions thrown inside it. It stops
                // immediately when offline.
                GlobalScope.launch {
                    if (!NetworkManager.getInstance().isConnected()) return@launch
                    val fc = formContentDao.deleteFormContent(listViewModel.getFormUid())
                    // Uniqueness is switched on, and the menu refreshed, only when the form
                    // content declares at least one unique control.
                    if (fc?.uniqueConfig?.uniqueControls?.isNotEmpty() == true) {
                        isuniqunessProperty = true

                        val fc2 = formContentDao.deleteFormContent(listViewModel.getFormUid())
                        val x2 = fc2?.uniqueConfig?.uniqueControls
                        uniqueControls = x2!!
                        invalidateOptionsMenu()
                    }
                }

                isFormSummery = false
                loadData()
                subscribeToImageEditing()
                subscribeToSubFormDataResult()
                if (checkifDeviceIsTablet()) {
                    val fragMan: FragmentManager? = fragmentManager
                    val x =
                        (fragMan?.findFragmentByTag(ActionItemLandingFragment::
                        class.java.name))
                    if (x is ActionItemLandingFragment) {
                        enableBackArrow = true
                        isEnableBackArrow = true
                    }
                    invalidateOptionsMenu()
                }


                // check progress dialog is showing or not for center progress loader
                if (cancelableDialog?.isShowing == false) {
                    showCenterProgressDialog()
                }
                if (progressDialog != null) {
                    progressDialog!!.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        backButtonVisible()

        createRecord = true

        getSavedRecordStatus()

        // The autosave back-navigation flag is consumed once: the save state is cleared, the back
        // arrow is enabled, and the flag is reset to false.
        if (viewModel.getBackNavigationAfterAutosave()) {
            modified = false
            enableBackArrow = true
            isEnableBackArrow = true
            invalidateOptionsMenu()
            viewModel.setBackNavigationAfterAutosave(false)
        }
    }

    fun refreshBar() {
        // Only a user with update permission gets the save button through modified.
        if (viewModel.checkUpdatePermission()) {
            modified = true
            invalidateOptionsMenu()
        }
        updateProgressCount()
    }

    fun saveButtonVisibleHide(recordUId: String) {
        // A single new action item for the record is enough to show the save button, so the loop
        // stops at the first one.
        for (item in CalendarActionItemRepository.getInstance().getActionItemsByControlId(recordUId)) {
            if (item.NewActionItem == true) {
                modified = true
                invalidateOptionsMenu()
                break
            }
        }
    }

    fun setRecordSaved(isRecordSaved: Boolean) {
        this.isRecordSaved = isRecordSaved
    }

    fun setPd(pd: Dialog?) {
        this.pd = pd
    }

    fun setProgressDialog(progressDialog: Dialog?) {
        this.progressDialog = progressDialog
    }

    fun setPbFormProgress(pbFormProgress: ProgressBar?) {
        this.pbFormProgress = pbFormProgress
    }

    fun setLoopercount(loopercount: Long) {
        this.loopercount = loopercount
    }

    fun setCounofMaskingFields(counofMaskingFields: Int){
        this.counofMaskingFields = counofMaskingFields

    }
    fun setChangedControlId(changedControlId: String){
        this.changedControlId = changedControlId

    }
    fun setGetToKnowMaskedField(getToKnowMaskedField: Boolean){
        this.getToKnowMaskedField = getToKnowMaskedField

    }
    fun setRecycleViewDataHolder(dh: ArrayList<DapCell>) {
        // Data is applied 500 ms later. Unless returning from DAP, the progress dialog is
        // dismissed on every attempt, including retries.
        Handler().postDelayed({

            if (!isComingBackFromDAP) {
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
            }
            // retry on the next loop while the list is still laying out
            if (dapFragmentFormDataBinding.list != null && dapFragmentFormDataBinding.list.isComputingLayout) {
                Handler().post { setRecycleViewDataHolder(dh) }
                return@postDelayed
            }
            // The progress count is recomputed only after the new cells are in the adapter.
            recyclerAdapter.setDataHolder(dh)
            updateProgressCount()
        }, 500)
    }

    fun setDownloadedMetaData(downloadedMetaData: String?) {
        this.downloadedMetaData = downloadedMetaData
    }

    fun setClearDepenedentControls(cell: DapCell.Control) {
        viewModel.clearControls(viewModel.getControls(), cell)
    }

    fun setAutoPopulateControl(changedCell: DapCell.Control, needToPerformSave: Boolean) {
        viewModel.setControlInformationInViewModel(changedCell, needToPerformSave)
    }

    fun setAddActionItemClicked(addActionItemClicked: Boolean) {
        this.addActionItemClicked = addActionItemClicked
    }

    fun setAddRelatedDataClicked(addRelatedDataClicked: Boolean) {
        this.addRelatedDataClicked = addRelatedDataClicked
    }

    fun setAddSignatureClicked(addSignatureClicked: Boolean) {
        this.addSignatureClicked = addSignatureClicked
    }

    fun setClickedOnSingleSelect(clickedOnSingleSelect: Boolean)
    {
        this.clickedOnSingleSelect = clickedOnSingleSelect
    }

    fun setClickedOnMultiSelect(clickedOnMultiSelect: Boolean)
    {
        this.clickedOnMultiSelect = clickedOnMultiSelect
    }


    fun setDuplicateData(isDuplicateData: Boolean) {
        this.isDuplicateData = isDuplicateData
    }

    fun setDuplicateCheck(isDuplicateCheck: Boolean) {
        this.isDuplicateCheck = isDuplicateCheck
    }

    fun setEditMode(status: Boolean) {
        this.isEditMode = status
    }
    fun setBackToRelatedData(b : Boolean){
        this.isBackToRelatedData = b
    }

    fun setRecordCreateFromRelatedDataControl(isRecordCreate: Boolean){
        this.isRecordCreateFromRelatedDataControl = isRecordCreate
    }

    fun setRecordUIDFromTheResponse(recordUID: String){
        this.recordUIDFromTheResponse = recordUID
    }

    fun setControlId(controlId: String){
        this.controlId = controlId
    }
    fun setDocumentId(documentId: String){
        this.documentId = documentId
    }
    fun setCollapsedRepeaterHeader(repeaterUid: String, expanded: Boolean) {
        viewModel.setCollapsedRepeaterHeader(repeaterUid, expanded)
    }

    fun setCollapsedRepeaterRecord(repeaterUid: String, position: Int, expanded: Boolean) {
        viewModel.setCollapsedRepeaterRecord(repeaterUid, position, expanded)
    }

    fun setFragmentForAutoSave(fragment: ActionItemsFragment) {
        fragmentForAutoSave = fragment
    }

    fun setPDFIconVisible(b: Boolean) {
        isPDFIconVisible = b
    }
    fun setOpeningFragment(b: Boolean) {
        openingFragment = b
    }

    fun setMultipickListUpdated(b: Boolean?) {
        multipickListUpdated = b
    }


}
