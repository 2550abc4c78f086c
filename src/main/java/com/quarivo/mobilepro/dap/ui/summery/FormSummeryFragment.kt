/*
 * Shows one form record as a summary list and offers the record's actions (edit, duplicate, PDF
 * export, e-mail copy, delete, action items) from the card buttons and the options menu. loadData
 * asks the activity-scoped FormDataViewModel to query the record. Each content it then emits goes
 * through createSummeryData, which builds a summary wrapper plus an AppSummeryActions entry and
 * hands both to the adapter. Local broadcasts are registered in onResume and removed in onPause;
 * they drive the record-download dialog, the log-out dialog and saving an edited image. Outbox
 * LiveData observed forever from onViewCreated until onStop triggers reloads. formDataWithContent,
 * dataUid, checkMenuDisble, BaseFragment's static flags and several SecureSettings keys carry
 * state between these paths.
 */
package com.quarivo.mobilepro.dap.ui.summery

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.actionitem.ActionItemFilter
import app.calendar.CalendarActionItemRepository
import app.calendar.actionitem.ActionItemForm
import app.calendar.actionitem.ActionItemsFragment
import app.core.AppContextHolder
import app.core.HttpClient
import app.core.LabelManager
import app.core.SecureSettings
import app.dap.formlist.FormListViewModel
import app.dap.landing.ActionItemLandingFragment
import app.editor.LoginViewModelHolder
import app.form.FormContentDao
import app.res2.LayoutIds
import app.res2.MenuIds
import app.res2.ResourceIds
import app.ui.bindings.ProgressListBinding
import app.util.StyledTypefaceSpan
import com.quarivo.mobilepro.dap.DapAction
import com.quarivo.mobilepro.dap.DapAnalytics
import com.quarivo.mobilepro.dap.DapObservableFacade
import com.quarivo.mobilepro.dap.DapSummaryService
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.DapViewModelBase
import com.quarivo.mobilepro.dap.store.entities.metadata.AppSummeryActions
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataWithContent
import com.quarivo.mobilepro.dap.store.entities.metadata.FormSummeryWrapper
import com.quarivo.mobilepro.dap.store.entities.metadata.SaveResult
import com.quarivo.mobilepro.dap.store.entities.metadata.SummaryFormDataWithContent
import com.quarivo.mobilepro.dap.store.entities.outbox.BinaryDapOutboxResponse
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxUpdatedEntityInfo
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataViewModel
import com.quarivo.mobilepro.dap.ui.formdata.Parameter
import com.quarivo.mobilepro.dap.ui.formdata.ParametersViewModel
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import com.quarivo.mobilepro.ui.components.SingleSelectFilterable
import com.quarivo.mobilepro.ui.main.BaseFragment
import com.quarivo.mobilepro.ui.main.barcode.BarcodeFragment
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Timer
import kotlin.concurrent.schedule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.qualifier.named

/**
 * modelName is used only as the Koin qualifier of FormSummeryViewModel, so summaries built with
 * different names get different activity-scoped view models. The form data, list and parameter
 * view models are shared under fixed qualifiers.
 */
class FormSummeryFragment(modelName: String) : BaseFragment() {
    /**
     * Activity-scoped, so the loaded content outlives this fragment and is shared with any
     * fragment of the same activity that asks for the "primary" qualifier.
     */
    val formDataViewModel: FormDataViewModel by activityViewModel(qualifier = named("primary"))
    val formSummeryViewModel: FormSummeryViewModel by activityViewModel(qualifier = named(modelName))
    val listViewModel: FormListViewModel by activityViewModel()
    private val outboxUploader: DapObservableFacade by inject()
    /**
     * inject() is lazy, but reading state in a property initializer resolves outboxUploader as
     * soon as the fragment is constructed. The same holds for binaryUploader further down.
     */
    private val outboxSyncNotification = outboxUploader.state
    private val logger: DapAnalytics by inject()
    val imageEditorViewModel: LoginViewModelHolder by activityViewModel()
    val parametersViewModel: ParametersViewModel by activityViewModel()
    /**
     * Set to true when the record or the form is reported unavailable; onPrepareOptionsMenu then
     * hides the record actions and edit. The shown code only ever sets it to true, so the reduced
     * menu stays for the rest of this instance.
     */
    var checkMenuDisble = false

    private val labels: DapTextResolver by inject()
    private val binaryUploader: DapViewModelBase by inject()

    private val binarySyncNotification = binaryUploader.loadingState
    private val dapFormContentDao: FormContentDao by inject()
    private val formMetadataDownloader: DapSummaryService by inject()
    private lateinit var fragmentView: View
    lateinit var formSummeryFragmentBinding: ProgressListBinding
    /**
     * null means no related-document open is pending. ValidateIsDataSourceDownloaded sets it
     * together with RDcell, and when both are non-null the selection-result observer opens that
     * card instead of reloading the summary.
     */
    var isDataMissing : Boolean? = null
    /**
     * Copied into listViewModel.dataUid by loadData. It also filters the summary cards and is the
     * key for the action-item count in the menu. It stays empty until a caller assigns it.
     */
    var dataUid: String = ""
    /**
     * The content currently shown. It is null until the first createSummeryData, and while null
     * the menu skips the per-action block and duplicate, export, e-mail and delete do nothing.
     */
    internal var formDataWithContent: FormDataWithContent? = null

    /**
     * Used by the PDF export flow, with a cancel action supplied per call. The loader dialog below
     * is used by the record-download receivers.
     */
    private var progressDialog: Dialog? = null
    private var progressDialogforloader: Dialog? = null
    private val formContentDao: FormContentDao by inject()

    /**
     * Shows the please-wait dialog while a record is loading
     */
    private val getLoaderStart = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context, intent: Intent) {
            // Registered only in onResume, which runs after onViewCreated has built the loader
            // dialog, so the non-null assertion holds while the receiver is registered.
            progressDialogforloader!!.show()
        }
    }
    /**
     * Shows the log-out dialog when the counter broadcast arrives
     */
    var silentCounter: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context, intent: Intent) {

            // Registered in onResume and removed in onPause, so the log-out dialog is shown from
            // this broadcast only while the fragment is resumed.
            showDialogForLogOut()

        }
    }
    private var countAI: Long = 0
    private var RDcell: DapCell.RelatedDocumentCard? = null
    /**
     * The adapter calls back into summeryAdapterClick for every button. It only gets a
     * WeakReference to the fragment, so it does not keep the fragment reachable.
     */
    private val summeryAdapter = AppSummaryAdapter(ArrayList(), this::summeryAdapterClick, WeakReference(this@FormSummeryFragment))
    /**
     * For checking reloading of the form summery On basis of outbox jobs
     */
    private val outboxObserver = Observer<DapOutboxUpdatedEntityInfo> { outboxObserverHandle(it) }

    /**
     * handle the Form summery
     */
    private fun outboxObserverHandle(it: DapOutboxUpdatedEntityInfo) {
        // Both the form uid and the record uid must match the shown record. Outbox updates for
        // other records of the same form are ignored.
        if (it.formUid == formDataWithContent?.data?.formUid) {
            if (it.dataUid == formDataWithContent?.data?.uid) {
                Logger.instance.log("QR Code issue Record doqnload")
                loadData()
                // Recomputes the menu, since the sync state that enables export and e-mail may
                // have changed with the outbox job.
                invalidateOptionsMenu()
            }
        }
    }

    /**
     *reset the Related Data informations
     */
    private fun clearRelatedDataInfo() {
        // Runs on every view creation, so related-data state left by an earlier screen is reset
        // each time the summary appears.
        SecureSettings.getInstance().resetRelatedData()
    }
    /**
     * Receiver telling that the requested record is not available
     */
    private val getRecordNotification = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context, intent: Intent) {
            // The pending unsynced download is over, and onViewCreated reads this flag to decide
            // whether to load at once or show the loader.
            isDownloadUnsyncRecord = false
            formSummeryFragmentBinding.list.visibility = View.GONE
            val recNotAvaliable = LabelManager.getInstance().getLabel(
                    "lblRecordNotAvailable",
                    6
            )
            formSummeryFragmentBinding.emptyText.text = recNotAvaliable
            formSummeryFragmentBinding.emptyText.setTypeface(boldType)
            formSummeryFragmentBinding.emptyText.visibility = View.VISIBLE

            // Hides the record actions in the menu. The invalidate call makes onPrepareOptionsMenu
            // apply that at once.
            checkMenuDisble = true
            invalidateOptionsMenu()
            // Both keys are written back to "NO" so the not-available state is consumed here and
            // is not read again by a later load.
            SecureSettings.getInstance().setKeyValue("recordUid_NOtAvailable", "NO")
            SecureSettings.getInstance().setKeyValue("ISAvailableDAPNavigation", "NO")
            progressDialogforloader!!.dismiss()
        }
    }
    /**
     * Listen for binary data uploads
     */
    private val binaryOutboxObserver = Observer<BinaryDapOutboxResponse> {
        // Unlike the outbox observer, this reloads on every binary upload emission without
        // checking which record it belongs to.
        loadData()
    }

    private val getEditedImage = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context, intent: Intent) {
            // saveImage waits for the next non-null content and saves it once, then rebuilds the
            // summary.
            saveImage()
        }
    }

    /**
     * Receiver to get record download Response API
     */
    private val getRecordNotificationResponse = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context, intent: Intent) {

            // The order matters: the flag is cleared, the record is loaded, the loader is
            // dismissed, and only then does the lookup download for the current form start.
            isDownloadUnsyncRecord = false
            Logger.instance.log("QR Code issue download lookups")
            loadData()
            progressDialogforloader!!.dismiss()
            downloadFormBasedLookups(listViewModel.formUid, false)

        }
    }
    /**
     * Receiver for connectivity changes
     */
    val mConnectivityUpdated: BroadcastReceiver = object : BroadcastReceiver() {
        // Registered from onViewCreated through registerConnectionUpdateReceiver and removed in
        // onPause through unRegisterReceivers.
        override fun onReceive(context: Context, intent: Intent) {
            updateOnConnectivity()
        }
    }

    /**
     * Refreshes the summery and, when offline, stops waiting for the lookup download.
     */
    private fun updateOnConnectivity() {
        // The summary is rebuilt so the actions entry picks up the new isOnline value. Nothing
        // happens here before the first content has arrived.
        formDataWithContent?.let {
            createSummeryData(it, dataUid)
        }
        if (!HttpClient.getInstance().isOnline) {
            Logger.instance.log("mConnectivityUpdated")
            // When offline, the shared cancelable spinner is closed and selection results stop
            // being observed. A lookup result arriving later then neither opens a pending related
            // document nor reloads.
            BaseFragment.cancelableDialog?.dismiss()
            listViewModel.selectionResultData.removeObservers(viewLifecycleOwner)
        }
    }
    /**
     * Binding the DataChanged to its Observers
     */
    private fun loadData() {
        // Clears the static summary flag before loading, the same step saveImage takes before
        // rebuilding after a save.
        BaseFragment.isFormSummery = false
        listViewModel.dataUid = dataUid
        formDataViewModel.listViewModel = WeakReference(listViewModel)
        // Earlier observers are removed first, so calling loadData again (from receivers, outbox
        // updates or the selection result) does not stack observers that would each rebuild the
        // summary.
        formDataViewModel.formDataContentLiveData.removeObservers(viewLifecycleOwner)
        formDataViewModel.formDataContentLiveData.observe(viewLifecycleOwner) { content ->
            Logger.instance.log("loadData observed called")
            content?.let {
                Logger.instance.log("QR Code issue form content available")
                createSummeryData(it, dataUid)
            }
            // Runs for every emission, including null. The two subscriptions below each remove
            // their previous observer before observing again, so repeated emissions do not
            // duplicate them.
            updateTitleAndBottomBar()
            subscribeToImageEditing()
            subscribeToSubFormDataResult()
        }
        formDataViewModel.clearFromDataWithContent()
        formDataViewModel.queryFormDataWithContentAsCells()

        // The flag is consumed once: both branches write "NO" back. The inactive-form message
        // therefore shows only on the first load after the flag was set to "YES".
        val formStatus = SecureSettings.getInstance().getKeyValue("formUid_NotAvailable")

        if (formStatus == "YES") {
            formSummeryFragmentBinding.list.visibility = View.GONE

            val lblRecordNotAvailable = LabelManager.getInstance().getLabel(
                    "lblFormInactiveDeleted",
                    6
            )
            // Falls back to a fixed English sentence when the label lookup returns null.
            val formInactiveDeleted = lblRecordNotAvailable ?: "Form you are looking for may be inactive or deleted."
            formSummeryFragmentBinding.emptyText.text = formInactiveDeleted
            formSummeryFragmentBinding.emptyText.visibility = View.VISIBLE
            formSummeryFragmentBinding.emptyText.setTypeface(boldType)
            checkMenuDisble = true
            invalidateOptionsMenu()
            SecureSettings.getInstance().setKeyValue("formUid_NotAvailable", "NO")

        } else {
            formSummeryFragmentBinding.list.visibility = View.VISIBLE
            formSummeryFragmentBinding.emptyText.visibility = View.GONE
            formSummeryFragmentBinding.emptyText.setTypeface(boldType)

            SecureSettings.getInstance().setKeyValue("recordUid_NOtAvailable", "NO")
            SecureSettings.getInstance().setKeyValue("formUid_NotAvailable", "NO")
        }
    }

    /**
     * Creat the Summery Data
     * @param item Is the FormDataWithContent from the FormDataViewModel
     */
    private fun createSummeryData(item: FormDataWithContent, dataUid: String?) {
        // Becomes the current record for the menu and the actions. A rebuild after a save or image
        // edit therefore also replaces what the menu checks.
        formDataWithContent = item
        val cells = SummaryFormDataWithContent.asCellsSummeryArray(item)
        // Cards are built from the cells for the given record uid; a null uid is passed as an
        // empty string.
        val cards = item.getFormSummery(cells, dataUid.orEmpty())

        val summery = FormSummeryWrapper(cards)
        val displayData: ArrayList<Any> = ArrayList()
        displayData.add(summery)
        Logger.instance.log("QR Code issue" + displayData.size)
        // At this call displayData holds only the summary wrapper. The actions entry is appended
        // afterwards, and the adapter receives both with the wrapper first.
        formSummeryViewModel.creteSummeryCardSectionData(displayData, cells, item)
        var appSummeryActions: AppSummeryActions? = null
        // Without an appSummary or its actions, a fresh default AppSummeryActions is used.
        // Otherwise the content's own actions object is used, so the fields set below are written
        // onto it.
        if(item.content?.appSummary == null || item.content?.appSummary?.actions == null){
            appSummeryActions = AppSummeryActions()
        }else{
            appSummeryActions = item.content?.appSummary!!.actions
        }
        appSummeryActions!!.isOnline = HttpClient.getInstance().isOnline
        // Calling toString on a nullable uid yields the text "null" when content or uid is null,
        // not an empty string.
        appSummeryActions!!.formUid = item.content?.uid.toString()
        var canCreate = item.content?.userPermissions?.canCreateData ?: false
        appSummeryActions!!.canCreteDuplicate = canCreate
        // isRecordIsSynced is only ever forced to false, when isSynced is false and there is no
        // system-generated control uid. For example, isSynced=false with uid "" gives false, while
        // isSynced=false with uid "abc", or isSynced=null, leaves the existing value.
        if (item.data?.isSynced != null) {
            if (!item.data?.isSynced!! && (item.data?.systemGeneratedControlUid.isNullOrEmpty()) ) {
                appSummeryActions.isRecordIsSynced = false
            }
        }
        displayData.add(appSummeryActions)
        summeryAdapter.setSummeryItemList(displayData)

    }

    private fun dismissProgressDialog(){
        progressDialog?.dismiss()
    }

    /**
     * Export PDF
     * */
    internal fun doExportPDF(content: FormDataWithContent){
        // Cleared by the dialog's cancel button. The export callback still runs afterwards but
        // then shows neither the PDF nor the error toast.
        var waitingForResult = true
        showProgressDialog { waitingForResult = false; dismissProgressDialog() }
        // The dialog is dismissed as soon as the report callback arrives. A non-null result is
        // treated as a file path and opened, and a null result shows the preview-not-available
        // toast.
        ExportPDFManager.getPDFReport(content, formDataViewModel) {
            dismissProgressDialog()

            if (waitingForResult) {
                if (it != null){ showPDF(it) }
                else { Toast.makeText(activity, LabelManager.getInstance().getLabel("lblErrorPreviewIsNotAvailable",
                    9),Toast.LENGTH_SHORT).show() }
            }
        }
    }
    /**
     * Returns false when the fragment has no context, which leads the export flow to request the
     * permission.
     */
    internal fun isFilePermissionGranted(): Boolean = context?.let { ContextCompat.checkSelfPermission(it, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED } == true

    /**
     * Display the generated PDF
     * */
    private fun showPDF(it: String) {
        val m_Context = activity
        if (m_Context != null) {
            val file = File(it)
            val intentShareFile = Intent(Intent.ACTION_VIEW)
            // The flags assignment replaces any existing flags. The addFlags calls below then add
            // write permission and a new task on top of it.
            intentShareFile.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

            // The file is exposed through the FileProvider authority as a content URI, and the
            // granted flags let the viewer app read it.
            intentShareFile.setDataAndType(
                FileProvider.getUriForFile(m_Context, "com.quarivo.mobilepro.provider", file),
                "application/pdf"
            )
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intentShareFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                m_Context.startActivity(intentShareFile)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    activity, LabelManager.getInstance().getLabel(
                        "lblPreviewIsNotAvailableToFormat",
                        9
                    ), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * To intialize and display the progress spinner as per the pass parameters
     * @param adapter Action run when the cancel button is clicked
     */
    private fun showProgressDialog(adapter: () -> Unit) {
        // Built lazily. If the activity is gone, setupProgressbar leaves the dialog null and every
        // safe call below does nothing.
        if (progressDialog == null) setupProgressbar()
        progressDialog?.findViewById<Button>(ResourceIds.progressbar_cancel_text)?.visibility = View.VISIBLE
        progressDialog?.findViewById<Button>(ResourceIds.progressbar_cancel_text)?.setTypeface(regularType)

        progressDialog?.findViewById<Button>(ResourceIds.progressbar_cancel_text)?.text = LabelManager.getInstance().getLabel(
                "lblCancel",
                9
        )
        // Each call replaces the click listener, so only the most recent caller's cancel action
        // runs.
        progressDialog?.findViewById<Button>(ResourceIds.progressbar_cancel_text)?.setOnClickListener { adapter() }
        progressDialog?.show()
    }

    private fun subscribeToImageEditing() {
        imageEditorViewModel.getEditedFile().removeObservers(viewLifecycleOwner)
        imageEditorViewModel.getEditedFile().observe(viewLifecycleOwner) { result ->
            if (result != null) {
                // The edited file is handed to the form data view model; what it does with the
                // file is up to that model.
                formDataViewModel.notifyImageEdited(result)
                // Cleared once handled, as LiveData redelivers its last value to each new observer.
                imageEditorViewModel.setEditedFile(null)
            }
        }
    }
    private fun subscribeToSubFormDataResult() {
        // The key is this class's name, the same key editActionItem uses to store the request. The
        // response read here belongs to that request.
        parametersViewModel.getResponseParameterLiveData(FormSummeryFragment::class.java.name)?.removeObservers(viewLifecycleOwner)
        parametersViewModel.getResponseParameterLiveData(FormSummeryFragment::class.java.name)?.observe(viewLifecycleOwner) {
            subscribeToSubFormDataResultParameter(this, it)
        }
    }
    private fun subscribeToSubFormDataResultParameter(fragment: FormSummeryFragment, it: Parameter?) {
        it?.let {
            if (it is Parameter.ActionItemHolder) {
                // Handler() takes the looper of the calling thread. Here that is the main thread
                // of the LiveData observer, so the delayed block runs on the main thread a second
                // later.
                Handler().postDelayed({
                    // The user has left the summary within the second: its view, and the record it
                    // showed, are gone, so the result is not applied.
                    if (fragment.view == null) return@postDelayed
                    Log.d("ActionItemSaved", it.toString())
                    // A missing data object gives an empty value list and an empty uid, so
                    // editActionItem is still called.
                    val value = it.formDataWithContent.data?.values ?: arrayListOf()
                    val dataUid = it.formDataWithContent.data?.uid ?: ""
                    val modifiedFiles = it.formDataWithContent.modifiedFiles
                    // The edited values are written into the action item control at the holder's
                    // position before the content is saved.
                    fragment.formDataViewModel.editActionItem(
                        it.controlUid,
                        it.position,
                        value,
                        modifiedFiles,
                        dataUid
                    )
                    fragment.formDataViewModel.formDataContentLiveData.observe(fragment.viewLifecycleOwner, object : Observer<FormDataWithContent?> { override fun onChanged(formDataWithContent: FormDataWithContent?) {
                        // Saves once; save() posts the content again.
                        if (formDataWithContent != null) fragment.formDataViewModel.formDataContentLiveData.removeObserver(this)
                        subscribeToSubFormDataResultContent(fragment, formDataWithContent)
                    } })
                },1000)
            }
            // Runs at once for any non-null parameter, not only action items, so the LiveData does
            // not deliver the same result again to the next observer.
            fragment.parametersViewModel.getResponseParameterLiveData(FormSummeryFragment::class.java.name)?.value = null
        }
    }

    private fun subscribeToSubFormDataResultContent(fragment: FormSummeryFragment, it: FormDataWithContent?) {
        it?.let { data ->
            fragment.formDataViewModel.save().observe(fragment.viewLifecycleOwner) { result ->
                subscribeToSubFormDataResultSave(fragment, data, result)
            }
        }
    }

    private fun subscribeToSubFormDataResultSave(fragment: FormSummeryFragment, data: FormDataWithContent, result: SaveResult) {
        Log.d("ActionItemSaved", result.toString())
        // Only a successful save rebuilds the summary, using the saved content and this fragment's
        // dataUid.
        if (result.saved) {
            fragment.createSummeryData(data, fragment.dataUid)
        }
    }

    /**
     * Handle the click action
     */
    private fun summeryAdapterClick(v: View) {
        // Ids other than these four are ignored.
        when(v.id){
            ResourceIds.imgBottomButton -> onSummeryCardClicked()
            ResourceIds.tvDuplicate -> onDuplicateDataClicked()
            ResourceIds.tvExportToPDF -> onExportToPDFClicked()
            ResourceIds.tvEmailMeACopy -> onEmailCopyClick()
        }
    }
    /**
     * Opens the FormDataFragment as per the condition ie: Tablet / Phone
     * And passes the value of the FormDataType which has the value primary
     */
    private fun onSummeryCardClicked() {
        val timer = "SettingUp"
        // The block runs after 500 ms on the Timer's own non-daemon thread, not on the main
        // thread. The navigation below is started from that thread.
        Timer(timer, false).schedule(500) {
            val primary = FormDataFragment("primary")
            // Set before the record editor is opened so that the list keeps its selection.
            SingleSelectFilterable.keepSelection = true
            logger.logEvent(DapAction.DapOpenDocument, listViewModel.formUid,
                "00000000-0000-0000-0000-000000000000")
            FormNavigationHelper().reset()
            val navigationHelper = FormNavigationHelper()
            navigationHelper.setCloseOnBack(false)
            navigationHelper.setAnimate(false)
            val fragmentTag = "Swipe2DeleteFragment"
            if (checkifDeviceIsTablet()) {

                // On a tablet, replaceFragmentWithToolbar is used while ActionItemLandingFragment is present in
                // the fragment manager, and replaceFragment otherwise.
                if ((fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name) is ActionItemLandingFragment)) {
                    replaceFragmentWithToolbar(primary, fragmentTag, true)
                } else {
                    replaceFragment(primary, fragmentTag, true)
                }
            } else {
                replaceFragment(primary, fragmentTag, true)
            }
        }
    }
    /**
     *  Action on Duplicate button
     */
    private fun onDuplicateDataClicked() {
        val content = formDataWithContent?.content
        // Does nothing until content is loaded or when the user lacks create permission. The
        // non-null assertion throws if content exists without userPermissions.
        if (content != null && content.userPermissions!!.canCreateData) {
            todoDuplicate()
        }
    }

    private fun todoDuplicate() {
        val primary = FormDataFragment("primary")
        FormNavigationHelper().reset()
        val navigationHelper = FormNavigationHelper()
        navigationHelper.setCloseOnBack(false)
        navigationHelper.setAnimate(false)
        // The duplicate flags must be set before the fragment is shown, since it opens as a copy
        // of the current record.
        primary.setDuplicateData(true)
        primary.setDuplicateCheck(true)
        primary.openingFragment = false
        val fragmentTag = "Swipe2DeleteFragment"
        if (checkifDeviceIsTablet()) {
            if ((fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name) is ActionItemLandingFragment)) {
                replaceFragmentWithToolbar(primary, fragmentTag, true)
            } else
                replaceFragment(primary, fragmentTag, true)
        } else {
            replaceFragment(primary, fragmentTag, true)
        }
    }
    /**
     * The Export to PDF function Includes the permission to write on external Storage:
     * Checks if the write permission is granted to the external storage
     */
    private fun onExportToPDFClicked() {
        val fragment = this
        // This dialog's cancel action only dismisses it. If permission is granted, doExportPDF
        // shows the same dialog again with its own cancel action.
        showProgressDialog { fragment.dismissProgressDialog() }
        // Tied to the fragment, so the reload is cancelled once the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            // Called inside the coroutine before the permission check, so the check and the export
            // run only after it returns.
            listViewModel.reloadFormListAsync()
            withContext(Dispatchers.Main) {
                if (isFilePermissionGranted()) {
                    formDataWithContent?.let { doExportPDF(it) }
                } else {
                    // The result comes back in onRequestPermissionsResult, which starts this flow
                    // again when the permission was granted.
                    requestFilePermission()
                }
            }
        }
    }

    /**
     * Opens the action items list of this record as per the condition ie: Tablet / Phone
     */
    private fun onActionItemClick() {
        // Opens a read-only list of this record's action items: no add button, no filter, a back
        // arrow, and the record uid as source.
        val actionItemsFragment = ActionItemsFragment()
        actionItemsFragment.hideAddButton = true
        actionItemsFragment.dapMode = true
        actionItemsFragment.recordFlag = true
        actionItemsFragment.sourceModule = ActionItemForm.DAP_MODULE
        actionItemsFragment.showFilter = false
        actionItemsFragment.moduleId = 75L
        actionItemsFragment.enableBackArrow = true
        actionItemsFragment.sourceFindingUid = listViewModel.dataUid

        val filter = ActionItemFilter()
        filter.dataSourceUid = listViewModel.dataUid
        // The same module id is set on the fragment and on its filter, so the list and its filter
        // match.
        filter.moduleId = 75L
        actionItemsFragment.setFilter(filter)
        if (checkifDeviceIsTablet()) {
            actionItemsFragment.tabletMode = true
            replaceFragmentWithToolbar(actionItemsFragment, "capa.list.fragment", true)
        } else {
            replaceFragment(actionItemsFragment, "capa.list.fragment", true)
        }
    }

    /**
     * Updates the options menu and sends the title and bottom bar state to the main screen
     */
    private fun updateTitleAndBottomBar() {
        // The menu is recomputed and then a local broadcast carries the current title with the
        // bottom bar turned off. The broadcast is skipped when the context holder has no context.
        invalidateOptionsMenu()

        val ctx = AppContextHolder.getInstance().getContext()
        if (ctx != null) {
            val uiUpdate = Intent("com.quarivo.mainactivity.updatetoolbar")
            uiUpdate.putExtra("ra_title", formDataViewModel.title)
            uiUpdate.putExtra("bottom_bar", false)
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(uiUpdate)
        }
    }

    /**
     * Asks for confirmation and deletes the record
     */
    private fun onDeleteClick() {

        val label = LabelManager.getInstance().getLabel(
            "lblAreYouSureWantToDelete",
            9
        )
        val dialogClickListener =
            DialogInterface.OnClickListener { dialog, which ->

                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        // If the record has no uid, the positive button does nothing beyond the
                        // dialog closing itself.
                        formDataWithContent?.data?.uid?.let {

                            listViewModel.removeRecord(
                                it
                            )
                            // Navigates back at once after asking the list view model to remove
                            // the record, without waiting for any result.
                            navigateBack(null)

                        }
                    }
                    DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
                }
            }
        val builder = AlertDialog.Builder(activity)
        // Each text falls back to a second string when the first is null.
        builder.setTitle(cancelString ?:
        cancelAction)
            .setMessage(label)
            .setPositiveButton(yesString ?: selectYes, dialogClickListener)
            .setNegativeButton(noString ?: selectNo, dialogClickListener)
            .show()
    }

    /**
     * Requests an e-mail copy of the record
     * */

    private fun onEmailCopyClick() {
        try {
            // Returns early when the fragment is detached or no record is loaded. Any exception
            // while building or sending the request is caught and dropped.
            val activiy = activity ?: return
            val data = formDataWithContent?: return
            val copyMailRequest = EmailCopyManager.getEmailCopyData(data, formDataViewModel)

            formMetadataDownloader.sendEmailCopy(copyMailRequest) {
                emailCopyResult(activiy, it)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Update the Text for the user regarding the Email copy Sent
     * */
    private fun emailCopyResult(activiy: FragmentActivity, isSuccess: Boolean) {
        // runOnUiThread makes the toasts run on the main thread whichever thread sendEmailCopy
        // calls back on.
        if(isSuccess){
            activiy.runOnUiThread { Toast.makeText(activiy, LabelManager.getInstance().getLabel(
                "lblEmailSentSuccess",
                9),Toast.LENGTH_SHORT).show() }
        }
        else {
            activiy.runOnUiThread { Toast.makeText(activiy, LabelManager.getInstance().getLabel(
                "lblEmailSentUnsuccess",
                9),Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * To setup the please-wait dialog used while a record is downloaded
     */
    private fun progressBarWithPleaseWait() {
        // Throws when the fragment has no activity. It is only called from onViewCreated, where
        // the activity exists.
        val c = activity!!
        progressDialogforloader = Dialog(c)

        if (progressDialogforloader!!.window != null)
            progressDialogforloader!!.window!!.setBackgroundDrawable(
                    ColorDrawable(android.graphics.Color.TRANSPARENT))
        progressDialogforloader!!.setContentView(LayoutIds.progress_dialog)
        // Not cancelable, so only code can dismiss it: the record-response and
        // record-not-available receivers do.
        progressDialogforloader!!.setCancelable(false)
        progressDialogforloader?.findViewById<Button>(ResourceIds.progressbar_cancel_text)?.visibility = View.VISIBLE
        progressDialogforloader?.findViewById<Button>(ResourceIds.progressbar_cancel_text)?.setTypeface(regularType)

        // The cancel button is reused as a "please wait" label; no click listener is set on this
        // dialog.
        progressDialogforloader?.findViewById<Button>(ResourceIds.progressbar_cancel_text)?.text =
                LabelManager.getInstance().getLabel(
                        "lblPleaseWait",
                        9
                )
    }

    /**
     * To setup the Progress Bar
     */
    private fun setupProgressbar() {

        // Called again on every onViewCreated, which replaces the previous dialog instance.
        val m_Context = activity
        if (m_Context != null) {
            progressDialog = Dialog(m_Context)
            if (progressDialog!!.window != null)
                progressDialog!!.window!!.setBackgroundDrawable(
                        ColorDrawable(android.graphics.Color.TRANSPARENT))
            progressDialog?.setContentView(LayoutIds.progress_dialog)
            // Not cancelable, so back presses and outside touches do not close it; only the cancel
            // button or code does.
            progressDialog?.setCancelable(false)
        }
    }

    /**
     * Requests the WRITE_EXTERNAL_STORAGE permission
     */
    internal fun requestFilePermission() {
        // The request code is the one onRequestPermissionsResult checks for before restarting the
        // export.
        requestPermissions(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            777
        )
    }

    private fun saveImage() {
        // The coroutine runs on the main thread, where LiveData.observe must be called.
        CoroutineScope(Dispatchers.Main).launch {
            formDataViewModel.formDataContentLiveData.observe(viewLifecycleOwner, object : Observer<FormDataWithContent?> { override fun onChanged(it: FormDataWithContent?) {
                if (it != null) {
                    // Saves once per broadcast; save() posts the content again.
                    formDataViewModel.formDataContentLiveData.removeObserver(this)
                    formDataViewModel.save().observe(viewLifecycleOwner) { r->
                        if (r.saved) {
                            // Clears the static summary flag before rebuilding, the same step
                            // loadData takes.
                            isFormSummery = false
                            createSummeryData(it, dataUid)
                        }
                    }

                }
            } })
        }
    }

    /**
     * Creates option menu
     *
     * @param menu Menu
     * @param inflater MenuInflater
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The items inflated here are shown, hidden, enabled and retitled in onPrepareOptionsMenu.
        inflater.inflate(MenuIds.form_summery_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Creates view
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent. The binding is kept for the list, the empty text and the
        // adapter set in onViewCreated.
        formSummeryFragmentBinding = ProgressListBinding.inflate(inflater)
        fragmentView = formSummeryFragmentBinding.root
        return fragmentView
    }

    /**
     * Handles button click in option menu View
     *
     * @param item MenuItem
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {


        // Handled items return true; anything else goes to the base class.
        when {
            item.itemId == ResourceIds.action_edit -> {

                onSummeryCardClicked()

            }

            item.itemId == ResourceIds.action_exportToPdf -> {

                onExportToPDFClicked()
            }

            item.itemId == ResourceIds.action_duplicateRecord -> {

                onDuplicateDataClicked()
            }
            item.itemId == ResourceIds.action_emailMeaCopy -> {

                onEmailCopyClick()
            }
            item.itemId == ResourceIds.action_delete -> {

                onDeleteClick()
            }
            item.itemId == ResourceIds.action_actionItems -> {

                onActionItemClick()
            }
            item.itemId == android.R.id.home -> {

                // On a tablet with ActionItemLandingFragment present, home reloads that landing
                // fragment and asks it to auto-select, instead of navigating back.
                if (checkifDeviceIsTablet()) {
                    val node = fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name)
                    if (node is ActionItemLandingFragment) {
                        node.autoSelectPending = true
                        node.loadFormData()
                    } else {
                        navigateBack(null)
                    }
                } else {
                    navigateBack(null)
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // The connectivity receiver and the five receivers registered in onResume are removed
        // here. activity!! throws if the fragment is already detached.
        unRegisterReceivers()
        val mbroad = LocalBroadcastManager.getInstance(activity!!)
        mbroad.unregisterReceiver(getRecordNotification)
        mbroad.unregisterReceiver(getRecordNotificationResponse)
        mbroad.unregisterReceiver(getLoaderStart)

        mbroad.unregisterReceiver(silentCounter)
        mbroad.unregisterReceiver(getEditedImage)
    }

    /**
     * conditions to enable/disable menu options
     *
     * @param menu Menu
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Without loaded content the per-action block is skipped. The items then keep their
        // inflated state apart from the later steps.
        val content = formDataWithContent?.content
        if (content != null) {
            if (!checkMenuDisble) {
                // Each label is resolved, then spanned with the regular typeface over its whole
                // length before being set as the item title.
                val reportLabel = labels.resolveText("Export To PDF")
                val exportedPdf: Spannable = SpannableString(reportLabel)
                exportedPdf.setSpan(StyledTypefaceSpan("", regularType), 0, exportedPdf.length, 0)

                val copyLabel = labels.resolveText("Copy")
                val copy: Spannable = SpannableString(copyLabel)
                copy.setSpan(StyledTypefaceSpan("", regularType), 0, copy.length, 0)

                val emailCopyLabel = labels.resolveText("Email me a copy")
                val emailCopy: Spannable = SpannableString(emailCopyLabel)
                emailCopy.setSpan(StyledTypefaceSpan("", regularType), 0, emailCopy.length, 0)

                val deleteLabel = labels.resolveText("Delete Record")
                val delRec: Spannable = SpannableString(deleteLabel)
                delRec.setSpan(StyledTypefaceSpan("", regularType), 0, delRec.length, 0)

                val editLabel = labels.resolveText("Edit")
                val edit: Spannable = SpannableString(editLabel)
                edit.setSpan(StyledTypefaceSpan("", regularType), 0, edit.length, 0)

                run {
                    val menuEdit = menu.findItem(ResourceIds.action_exportToPdf)
                    if (menuEdit != null) {
                        // Export, duplicate and e-mail items follow the content's app-summary
                        // flags, and delete and edit follow the record's permissions. A missing
                        // flag or permission hides the item.
                        val showPdf = content.appSummary?.actions?.showExportToPdf ?: false
                        menuEdit.isVisible = showPdf
                    }

                }
                menu.findItem(ResourceIds.action_exportToPdf)?.title = exportedPdf

                run {
                    val menuDuplicateRecord = menu.findItem(ResourceIds.action_duplicateRecord)
                    if (menuDuplicateRecord != null) {
                        val showDuplicate = content.appSummary?.actions?.showDuplicateRecord ?: false
                        menuDuplicateRecord.isVisible = showDuplicate
                    }

                }
                menu.findItem(ResourceIds.action_duplicateRecord)?.title = copy

                run {
                    val menuEmailMeACopy = menu.findItem(ResourceIds.action_emailMeaCopy)
                    if (menuEmailMeACopy != null) {
                        val showEmail = content.appSummary?.actions?.showEmailMecopy ?: false
                        menuEmailMeACopy.isVisible = showEmail
                    }
                }
                menu.findItem(ResourceIds.action_emailMeaCopy)?.title = emailCopy

                run {
                    val menuDelete = menu.findItem(ResourceIds.action_delete)
                    if (menuDelete != null) {
                        val canDelete = formDataWithContent?.data?.userPermissions?.canDeleteData ?: false
                        menuDelete.isVisible = canDelete
                    }
                }
                menu.findItem(ResourceIds.action_delete)?.title = delRec

                run {
                    val menuEdit = menu.findItem(ResourceIds.action_edit)
                    if (menuEdit != null) {
                        val canEdit = formDataWithContent?.data?.userPermissions?.canUpdateData ?: false
                        menuEdit.isVisible = canEdit
                    }
                }
                menu.findItem(ResourceIds.action_edit)?.title = edit
            } else {
                // With the menu disabled, all five record actions are hidden and edit keeps a
                // plain, unstyled title.
                menu.findItem(ResourceIds.action_exportToPdf)?.isVisible = false
                menu.findItem(ResourceIds.action_duplicateRecord)?.isVisible = false
                menu.findItem(ResourceIds.action_emailMeaCopy)?.isVisible = false
                menu.findItem(ResourceIds.action_delete)?.isVisible = false

                menu.findItem(ResourceIds.action_edit)?.isVisible = false
                menu.findItem(ResourceIds.action_edit)?.title = labels.resolveText("Edit")
            }
        }
        // Edit is hidden again here regardless of whether content is loaded.
        if(checkMenuDisble){
            menu.findItem(ResourceIds.action_edit)?.isVisible = false

        }

        /**Online or offline options*/
        if (!HttpClient.getInstance().isOnline) {
            // Offline, export and e-mail stay visible but disabled. Online, they are disabled only
            // when isSynced is exactly false; null leaves them enabled.
            menu.findItem(ResourceIds.action_exportToPdf)?.isEnabled = false
            menu.findItem(ResourceIds.action_emailMeaCopy)?.isEnabled = false
        }
        else{
            val data = formDataWithContent?.data
            if(data != null){
                if(data.isSynced == false) {
                    menu.findItem(ResourceIds.action_emailMeaCopy)?.isEnabled = false
                    menu.findItem(ResourceIds.action_exportToPdf)?.isEnabled = false
                }
            }
        }

        // Visible only when the repository counts at least one action item for dataUid. The count
        // runs synchronously on each menu preparation.
        menu.findItem(ResourceIds.action_actionItems)?.isVisible = false
        countAI =
                CalendarActionItemRepository.getInstance().countDapActionItemsByControlId(dataUid)
        if (countAI != 0L) {

            menu.findItem(ResourceIds.action_actionItems)?.isVisible = true
        }


        // Runs after onPrepareOptionsMenu has returned. The inactive-form check is applied later
        // to the same Menu object, and a null or false result leaves the items as they are.
        GlobalScope.async(Dispatchers.Main) {

            val formUid = listViewModel.formUid

            val formData = listViewModel.isFormInactive(formUid)

            if (formData == true) {
                // disable duplicate, edit, export and email menu options if form is inactive
                menu.findItem(ResourceIds.action_duplicateRecord)?.isEnabled = false
                menu.findItem(ResourceIds.action_edit)?.isEnabled = false
                menu.findItem(ResourceIds.action_exportToPdf)?.isEnabled = false
                menu.findItem(ResourceIds.action_emailMeaCopy)?.isEnabled = false
            }


        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the request code used by requestFilePermission is handled.
        if (requestCode == 777) {
            // An empty result array (for example an interrupted request) is treated as a denial
            // and shows the permission toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onExportToPDFClicked()
            } else {
                context?.let {
                    Toast.makeText(it, LabelManager.getInstance().getLabel("lblReadAndWritePermmission", 9),
                        Toast.LENGTH_SHORT).show()
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        val mbroad = LocalBroadcastManager.getInstance(activity!!)
        // Every receiver registered here is removed in onPause, so they are active only while the
        // fragment is resumed.
        mbroad.registerReceiver(getRecordNotification, IntentFilter("com.quarivo.dap.api.single.record.call"))
        mbroad.registerReceiver(getRecordNotificationResponse,
                IntentFilter("com.quarivo.dap.api.single.record.response.call"))

        mbroad.registerReceiver(getLoaderStart, IntentFilter("com.quarivo.dap.api.single.record.loader.call"))

        mbroad.registerReceiver(silentCounter, IntentFilter("com.quarivo.mobilepro.counter"))

        mbroad.registerReceiver(getEditedImage, IntentFilter("com.quarivo.mobilepro.summery"))
    }
    override fun onStop() {
        super.onStop()
        // observeForever is not tied to a lifecycle, so both observers added in onViewCreated must
        // be removed by hand. Otherwise they would keep reloading a stopped fragment.
        binarySyncNotification.removeObserver(binaryOutboxObserver)
        outboxSyncNotification.removeObserver(outboxObserver)
    }


    /**
     * Functionality for automatic load lookups related to form
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both dialogs are built before anything here or in the receivers can show them.
        setupProgressbar()
        progressBarWithPleaseWait()
        this.enableBackArrow = true
        /**To clear the DCell value*/
        isDataMissing = null
        // The adapter is attached before any load, so the first createSummeryData has a list to
        // fill.
        formSummeryFragmentBinding.list.adapter = summeryAdapter
        registerConnectionUpdateReceiver()
        // A deep link with an unsynced record still downloading shows the loader now. The response
        // or not-available receiver dismisses it.
        if (isNavigatedfromdeeplink && BaseFragment.isDownloadUnsyncRecord) {

            if ( (progressDialogforloader!=null && !(progressDialogforloader!!.isShowing))) {
                 progressDialogforloader?.show()
            }

        }
        // While an unsynced download is pending, loading is left to the response receiver, which
        // calls loadData itself.
        if (!BaseFragment.isDownloadUnsyncRecord) {
            Logger.instance.log("QR Code issue download unsync record")
            loadData()
        }

        val barcodeFragment = BarcodeFragment.Companion

        // The scan request is consumed: the request flag is cleared, the scan is marked in
        // progress and lookups are marked unfinished.
        if (barcodeFragment.isScanRequested()) {
            // On a tablet with disableBackButton set, the back arrow is hidden once and the flag
            // cleared.
            if (checkifDeviceIsTablet() && disableBackButton) {
                this.enableBackArrow = false
                disableBackButton = false
            }
            barcodeFragment.setScanRequested(false)
            barcodeFragment.setScanInProgress(true)
            BaseFragment.isLookUpdaownloadedFinished = false

            // Lookups are only downloaded when the loader is not showing. While it shows, the
            // response receiver starts that download after the record arrives.
            if ((progressDialogforloader!=null && !(progressDialogforloader!!.isShowing))) {
                Logger.instance.log("downloading form uid QRCode " + listViewModel.formUid)
                downloadFormBasedLookups(listViewModel.formUid, false)
            }
        }

        if (isNavigatedfromdeeplink) {
            if (checkifDeviceIsTablet() && disableBackButton) {
                this.enableBackArrow = false
                disableBackButton = false
            }
            // The deep-link flag is consumed here, so a later view creation does not repeat the
            // deep-link handling.
            isNavigatedfromdeeplink = false
            homeBackButton = true
            if ( (progressDialogforloader!=null && !(progressDialogforloader!!.isShowing))) {
                Logger.instance.log("downloading form uid " + listViewModel.formUid)
                downloadFormBasedLookups(listViewModel.formUid, false)
            }
            // Navigation availability is cleared to "NO", and the LocationID key is written with a
            // fixed value.
            SecureSettings.getInstance().setKeyValue("ISAvailableDAPNavigation", "NO")
            SecureSettings.getInstance().setKeyValue("LocationID" , "LocationID")
        }

        showDialogForLogOut()
        clearRelatedDataInfo()

        // Only a non-null take() result acts. The spinner is closed, lookups are marked finished,
        // and either the pending related document opens or the summary reloads.
        listViewModel.selectionResultData.observe(viewLifecycleOwner) {
            if(it.take() != null){

                Logger.instance.log("Cancel called")
                BaseFragment.cancelableDialog?.dismiss()
                BaseFragment.isLookUpdaownloadedFinished = true
                // RDcell and isDataMissing are both set only by ValidateIsDataSourceDownloaded
                // when it started a download, which is the case this branch serves.
                if(RDcell != null && isDataMissing != null)
                    updateCard(RDcell!!,isDataMissing!!)
                else{
                    Logger.instance.log("QR Code issue download datasources")
                    loadData()
                }
            }
        }

        // Added on every view creation and removed in onStop, so each observer is active at most
        // once per view.
        binarySyncNotification.observeForever(binaryOutboxObserver)
        outboxSyncNotification.observeForever(outboxObserver)
    }

    /**
     * channel to register BroadCast Receiver
     */
    fun registerConnectionUpdateReceiver() {
        val ctx = activity
        if (ctx != null) {
            try {
                val broadcastManager = LocalBroadcastManager.getInstance(ctx)
                // Unregistering first means calling this twice does not register the receiver
                // twice. Failures are caught and dropped, and nothing happens without an activity.
                unRegisterReceivers()
                broadcastManager.registerReceiver(mConnectivityUpdated,
                    IntentFilter("com.quarivo.connectivityprovider.notification.connectivity.changed"))
            } catch (e: Exception) {
            }
        }
    }

    /**
     * method to unregister broadcast receiver
     */
    private fun unRegisterReceivers() {
        val ctx = activity
        if (ctx != null) {
            try {
                // Unregistering is wrapped in a catch, so calling this when nothing was registered
                // does not throw.
                LocalBroadcastManager.getInstance(ctx).unregisterReceiver(mConnectivityUpdated)

            } catch (e: Exception) {
            }
        }
    }

    /**
     * Shows the cancelable spinner; cancelling it stops observing the lookup download
     */
    override fun showCancelableSpinner() {
        // Uses the static dialog that the base class provides. Nothing happens when it is null.
        super.showCancelableSpinner()

        val cancelableDialog = BaseFragment.cancelableDialog
        if (cancelableDialog != null) {
            val progressbarCancelText = cancelableDialog.findViewById<Button>(
                ResourceIds.progressbar_cancel_text
            )
            progressbarCancelText?.visibility = View.VISIBLE
            cancelableDialog.show()
            progressbarCancelText?.setOnClickListener {
                cancelableDialog.dismiss()
                // viewLifecycleOwner throws when the fragment has no view, hence the check. Once
                // the observer is removed, a lookup finishing later neither reloads nor opens a
                // pending related document.
                if (view != null) {
                    listViewModel.selectionResultData.removeObservers(viewLifecycleOwner)
                }
            }
        }
    }

    /**
     * Opens the related document unless its data is missing
     */
    fun updateCard(cell: DapCell.RelatedDocumentCard, isDataMissing: Boolean){

        // Does nothing when the related data is missing. Otherwise the current record is saved in
        // rdLinkedMap before listViewModel is switched to the related document.
        if (!isDataMissing) {
            val rdListWithNode = LinkedHashMap<String, String>()
            // The index is the map size plus one. With an empty map the entry is "summery:1",
            // mapping "<formUid>:1" to the current dataUid, and the next saved record gets index
            // 2.
            val rdIndex = BaseFragment.rdLinkedMap.size + 1
            rdListWithNode[listViewModel.formUid + ":" + rdIndex] =
                listViewModel.dataUid
            BaseFragment.rdLinkedMap["summery:$rdIndex"] = rdListWithNode

            // listViewModel now points to the related document, so the record editor opened below
            // loads that record.
            listViewModel.formUid = cell.relatedDocumentInfo.formUid
            listViewModel.dataUid = cell.relatedDocumentInfo.documentUid

            val primary = FormDataFragment("primary")
            logger.logEvent(DapAction.DapOpenDocument, listViewModel.formUid,
                "00000000-0000-0000-0000-000000000000")
            FormNavigationHelper().reset()
            val navigationHelper = FormNavigationHelper()
            navigationHelper.setCloseOnBack(false)
            navigationHelper.setAnimate(false)
            // These flags make the opened record return to the related-data flow on back.
            primary.isRecordCreateFromRelatedDataControl = false
            primary.enableBackArrow = true
            primary.setBackToRelatedData(true)
            val fragmentTag = "Swipe2DeleteFragment"

            if (checkifDeviceIsTablet()) {

                if ((fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name) is ActionItemLandingFragment)) {
                    replaceFragmentWithToolbar(primary, fragmentTag, true)
                } else {
                    replaceFragment(primary, fragmentTag, true)
                }
            } else {
                replaceFragment(primary, fragmentTag, true)
            }
        }
    }

    /**
     * To check the data lookups is downnloaded for Related data control in respective module
     */
    fun ValidateIsDataSourceDownloaded(
        cell: DapCell.RelatedDocumentCard,
        isDataMissing: Boolean
    ) {

        // Waits for a lookup download only when online and the related form's lookups are not yet
        // downloaded. Offline, or when they are already downloaded, the card opens at once.
        if (HttpClient.getInstance().isOnline && !getFormBasedLookupsDownloadStatus(cell.relatedDocumentInfo.formUid)) {
            showCancelableSpinner()
            listViewModel.downloadSingleFormDataSources(cell.relatedDocumentInfo.formUid, ArrayList())
            // Saved for the selection-result observer in onViewCreated, which opens the card once
            // the download reports back.
            RDcell = cell
            this.isDataMissing = isDataMissing
        }else{
            updateCard(cell,isDataMissing)
        }
    }

    fun editActionItem(cell: DapCell.ActionItemCard) {
        // The request is stored under this class's name; subscribeToSubFormDataResult reads the
        // response under the same key and saves the edited action item into the record.
        val dataWithContent = formDataViewModel.getDataWithContentForActionItem(cell)
        val actionItemHolder = Parameter.ActionItemHolder(dataWithContent, cell.position, cell.controlUid)
        parametersViewModel.setRequestParameter(FormSummeryFragment::class.java.name, actionItemHolder)
        // bind the selected action item data to form data screen for binding selected data
        val primary = FormDataFragment("subcontrol")

        if (checkifDeviceIsTablet()) {

            if ((fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name) is ActionItemLandingFragment)) {
                replaceFragmentWithToolbar(primary, "FormDataFragment", true)
            } else {
                replaceFragment(primary, "FormDataFragment", true)
            }
        } else {
            replaceFragment(primary, "FormDataFragment", true)
        }

    }

}
