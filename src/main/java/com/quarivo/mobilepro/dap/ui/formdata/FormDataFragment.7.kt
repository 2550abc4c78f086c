package com.quarivo.mobilepro.dap.ui.formdata

import app.calendar.actionitem.ActionItemsFragment
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.ui.bindings.ListScreenBinding
import app.calendar.CalendarActionItemRepository
import com.quarivo.mobilepro.dap.DapAction
import com.quarivo.mobilepro.dap.ui.formdata.holders.ControlViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import com.quarivo.mobilepro.dap.ui.summery.FormSummeryFragment
import com.quarivo.mobilepro.ui.main.BaseFragment
import app.core.HttpClient
import app.core.SecureSettings
import app.extensions.observeOnce as observeOnceWithOwner
import app.dap.formlist.FormListViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.dap.landing.ActionItemLandingFragment
import java.util.concurrent.ConcurrentHashMap

class FormDataFragment(private val mModelName: String) : BaseFragment() {

    var downloadedMetaData: String? = null
    lateinit var listViewModel: FormListViewModel
    val viewModel: FormDataViewModel by viewModels()
    val parametersViewModel: ParametersViewModel by activityViewModels()
    var changedControlId: String? = null
    var recordUIDFromTheResponse: String = ""
    private var stringsSelectedItems = ArrayList<String>()
    var controlId: String? = null
    var repeaterRecord: Int? = null
    private var repeaterUID: String? = null
    private var isRelatedDataControlUID: String? = null
    private var isuniqunessProperty = false
    private var isDuplicateData = false
    var isRecordCreateFromRelatedDataControl = false
    var isBackToRelatedData = false
    var isRecordSaved = false
    var counofMaskingFields = 0
    private var progressDialog:Dialog?=null
    private var updateValueControl = false
    var documentId:String?=null
    private val viewsMap: ConcurrentHashMap<String, View> = ConcurrentHashMap()
    private val mapHolder: ConcurrentHashMap<String, ControlViewHolder> = ConcurrentHashMap()
    var fragmentForAutoSave: ActionItemsFragment? = null
    var addActionItemClicked = false
    var addRelatedDataClicked = false
    var addSignatureClicked = false
    var clickedOnMultiSelect = false
    var clickedOnSingleSelect = false
    private lateinit var dapFragmentFormDataBinding: ListScreenBinding

    override fun deleteUnsaved() {
        try {
            GlobalScope.launch(Dispatchers.IO) {
                // Removal runs only when a record UID came back from a response and either the
                // record was never saved or the list has no data UID. This block runs on the IO
                // dispatcher, so the cleanup below it does not wait for it.
                if ((!isRecordSaved || listViewModel.dataUid.isNullOrEmpty()) && recordUIDFromTheResponse.isNotEmpty()) {
                    listViewModel.removeRecord(recordUIDFromTheResponse)
                }
                // The temp file directory is kept when this form was opened from a related-data
                // control or is returning to related data.
                if (!isRecordCreateFromRelatedDataControl && !isBackToRelatedData) {
                    viewModel.cleanupTmpFileDirectory()
                }
                // A background action-item sync happens only for a saved record on a form with the
                // uniqueness property.
                if (isuniqunessProperty && isRecordSaved) {
                    CalendarActionItemRepository.getInstance().syncInBackground()
                }
            }
            parametersViewModel.getParentResponseParameterLiveData(viewModel.uid)?.value = null
            parametersViewModel.clearParameters(viewModel.uid)
            stringsSelectedItems.clear()

            logger.logEvent(
                DapAction.DapCloseDocumentWithoutSave,
                 viewModel.formUid,
                 "00000000-0000-0000-0000-000000000000"
            )
        } catch (e: Exception) {
            goBackStack2(null)
        }
    }

    fun getControlInformationOfUnMasking(changedCell: DapCell.Control, unmaskedValue: Boolean) {
        viewModel.updateValueForMasking(changedCell,unmaskedValue)
    }

    fun getControlInformationOfUnMaskingFileUpload(changedCell: DapCell.FileControl) {
        viewModel.updateValueForMaskingFileUpload(changedCell)
    }
    /**
     * Comparing with true means only an explicit true counts. Any other result reads as false.
     */
    fun getFiledIsUnmaskedOrNot(changedCell: DapCell.Control): Boolean {
            return viewModel.getStatusOfFieldUnMask(changedCell) == true
    }
    fun getFiledIsUnmaskedOrNotFileUpload(changedCell: DapCell.FileControl): Boolean {
        return viewModel.getStatusOfFieldUnMaskFileUpload(changedCell) == true
    }

    fun getAutoPopulateControlIsOrNot(changedCell: DapCell.Control): Boolean {
        return viewModel.getStatusOfControl(changedCell) == true
    }

    fun checkForAutoPopulate(changedCell: DapCell.Control){

        val d1 = viewModel.refreshControlsonRecordCreation(changedCell)
        // This observes one emission only. The bar refreshes only when auto-populate actually
        // changed controls.
        d1.observeOnceWithOwner(viewLifecycleOwner) { isAutoPopulate: Boolean ->
            if (isAutoPopulate) {
                refreshBar()
            }
        }
    }

    /**
     * Returns the view model's "is different" result. The bar refreshes only when the value is
     * reported unchanged.
     */
    fun checkIfPreviousMatchesCurrentControlValue(changedCell: DapCell.Control,currentValue:String):Boolean{
        val controlValueIsDifferent = viewModel.checkIfValueInControlIsChanged(changedCell,currentValue)
       if (!controlValueIsDifferent) {
            refreshBar()
       }

        return controlValueIsDifferent
    }

    fun editFileAnnotation(fileCell: DapCell.FileControl) {
        val dataWithContent = viewModel.getDataWithContentForFileAnnotation(fileCell)
        val parameter = Parameter.FileAnnotationHolder(
            dataWithContent,
            fileCell.control.uid,
            fileCell.repeaterUid,
            fileCell.position,
            fileCell.repeaterRecord
        )
        // The request parameter is stored under this form's uid before navigating, so it is in
        // place when the new fragment opens.
        parametersViewModel.setRequestParameter(viewModel.uid, parameter)

        // On a tablet, setFragment2 is used only when no ActionItemLandingFragment is found and
        // the list is neither refreshing nor empty. Otherwise setFragment1 is used. Phones always
        // use setFragment2.
        if (checkifDeviceIsTablet()){
            val fm = fragmentManager
            val actionItemLandingDetailFragmentTag =
                ActionItemLandingFragment::class.java.name
            val frag =
                fm?.findFragmentByTag(actionItemLandingDetailFragmentTag)
            val feedback =
                frag as? ActionItemLandingFragment
            if (feedback == null && !listViewModel.refreshing && !listViewModel.empty) {
                setFragment2(
                    FormDataFragment("subcontrol"),
                    "FormDataFragment",
                    true
                )
            } else {
                setFragment1(
                    FormDataFragment("subcontrol"),
                    "FormDataFragment",
                    true
                )
            }
        } else {
            setFragment2(
                FormDataFragment("subcontrol"),
                "FormDataFragment",
                true
            )
        }

    }

    fun deleteRecordFromRepeater(repeaterUid: String, position: Int) {
        // Repeater records cannot be deleted while disableauditAcknowladgeForm is set, and nothing
        // is refreshed then.
        if (!disableauditAcknowladgeForm) {
            viewModel.deleteRecordInRepeater(repeaterUid, position)
            refreshBar()
        }
    }

    fun deleteFile(fileCell: DapCell.FileControl, deleteStored: Boolean) {
        viewModel.deleteFile(fileCell, deleteStored)
        refreshBar()
    }

    fun deleteRelatedDocument(relatedDocumentCard: DapCell.RelatedDocumentCard) {
        viewModel.deleteRelatedDocument(relatedDocumentCard)
        refreshBar()
    }

    fun addRelatedDocuments(relatedDataHeader: DapCell.RelatedDocumentsHeader) {
        // The record count comes from the header's numberOfRecords here, while
        // createRelatedDocuments passes 0.
        val parameter = Parameter.RelatedDataRequestHolder(
            viewModel.getRelatedDocumentFormUid(relatedDataHeader),
            viewModel.getAlreadySelectedRelatedDocuments(relatedDataHeader),
            viewModel.getRelatedDocumentDisplayColumns(relatedDataHeader),
            viewModel.getRelatedDocumentSearchColumns(relatedDataHeader),
            relatedDataHeader.properties.numberOfRecords.value,
            relatedDataHeader.controlUid,
            relatedDataHeader.repeaterUid,
            relatedDataHeader.repeaterRecord
        )
        addRelatedDataClicked = true
        // Removes all pre-existing parameters saved in FormSummaryFragment,
        // leaving the one corresponding to this FormDataFragment

        parametersViewModel.clearParameters(FormSummeryFragment::class.java.name)
        parametersViewModel.setRequestParameter(viewModel.uid, parameter)

        viewModel.setDataUid("")

        if (checkifDeviceIsTablet()) {
            val fm = fragmentManager
            val actionItemLandingDetailFragmentTag =
                ActionItemLandingFragment::class.java.name
            val frag =
                fm?.findFragmentByTag(actionItemLandingDetailFragmentTag)
            val feedback =
                frag as? ActionItemLandingFragment
            if (feedback == null && !listViewModel.refreshing && !listViewModel.empty) {
                setFragment2(
                    RelatedDataListFragment(),
                    "RelatedDataListFragment",
                    true
                )
            } else {
                setFragment1(
                    RelatedDataListFragment(),
                    "RelatedDataListFragment",
                    true
                )
            }
        } else {
            setFragment2(
                RelatedDataListFragment(),
                "RelatedDataListFragment",
                true
            )
        }
        }

    fun createRelatedDocuments(relatedDataHeader: DapCell.RelatedDocumentsHeader) {

        // Offline with the uniqueness property, only the alert is shown. The block at the end is
        // skipped as well, since it requires the property to be false.
        if (!HttpClient.getInstance().isOnline() && isuniqunessProperty) {
            alertMessage(labels.resolveText("This form doesn't support offline data submission"))
        } else {
            // An already saved, unmodified record goes straight to picking related documents
            // without another save.
            if (isRecordSaved && !modified) {
                if (isRecordSaved && !modified)
                    navigateAfterSave(relatedDataHeader)
            } else {
                // The progress dialog is shown only for forms with the uniqueness property.
                if (isuniqunessProperty) {
                    viewModel.setCellForRelatadData(relatedDataHeader)
                    showCenterProgressDialog()
                    progressDialog?.show()
                }
                // observe, not a one-shot observer, so madeSaveResultAction runs on every emission
                // while the view is alive.
                viewModel.save(
                    isRecordCreateFromRelatedDataControl,
                    isBackToRelatedData,
                    navigatedFromAuditScreen,
                    navigatedFromImsScreen,
                    true
                )
                    .observe(viewLifecycleOwner) { madeSaveResultAction(it) }
                // These flags are set right after the save call, before any save result arrives.
                viewModel.setBackNavigationAfterAutosave(true)
                viewModel.setRelatedDataAddClickbtn(true)
            }
        }

        // When the uniqueness property is false, this runs after whichever branch above was taken,
        // including the save and navigateAfterSave paths.
        if (!isuniqunessProperty) {
            // RelatedDataControlUID is cleared first and set again to this header's control just
            // before navigating.
            SecureSettings.getInstance().setConfigValue("RelatedDataControlUID", "")
            val parameter = Parameter.RelatedDataRequestHolder(
                viewModel.getRelatedDocumentFormUid(relatedDataHeader),
                viewModel.getAlreadySelectedRelatedDocuments(relatedDataHeader),
                viewModel.getRelatedDocumentDisplayColumns(relatedDataHeader),
                viewModel.getRelatedDocumentSearchColumns(relatedDataHeader),
                0,
                relatedDataHeader.controlUid,
                relatedDataHeader.repeaterUid,
                relatedDataHeader.repeaterRecord
            )
            viewModel.setDataUid("")
            addRelatedDataClicked = true
            // Removes all pre-existing parameters saved in FormSummaryFragment,
            // leaving the one corresponding to this FormDataFragment
            parametersViewModel.clearParameters(FormSummeryFragment::class.java.name)
            parametersViewModel.setRequestParameter(viewModel.uid, parameter)
            val formdata = FormDataFragment("primary")
            viewModel.setParentFormUId(listViewModel.formUid)

            // For the same form, the list view model is reused: its data UID is cleared and a load
            // is marked pending. Otherwise the list switches to the linked form, which is also
            // persisted as LinkedFormUID.
            if (viewModel.getRelatedDocumentFormUid(relatedDataHeader) == listViewModel.formUid) {
                listViewModel.setDataUid("")
                listViewModel.setLoadPending(true)
            } else {
                // If linkedForm or its value is null, toString() yields the text "null", and that
                // is what gets stored.
                listViewModel.formUid = relatedDataHeader.properties?.linkedForm?.value.toString()
                SecureSettings.getInstance()
                    .setConfigValue("LinkedFormUID", relatedDataHeader.properties?.linkedForm?.value.toString())
                logger.logEvent(DapAction.DapOpenDocumentList, listViewModel.formUid, "00000000-0000-0000-0000-000000000000")
            }

            SecureSettings.getInstance()
                .setConfigValue("RelatedDataControlUID",relatedDataHeader.controlUid)

            repeaterUID = relatedDataHeader.repeaterUid
            repeaterRecord = relatedDataHeader.repeaterRecord
            isRelatedDataControlUID = relatedDataHeader.controlUid
            DapFormState().setSubControlForm(false)
            DapFormState().reset()
            formdata.enableBackArrow = true
            formdata.isRecordCreateFromRelatedDataControl = true
            SecureSettings.getInstance()
                .setConfigValue("ChildFormNavigation", "YES")
            // On a tablet with an ActionItemLandingFragment present, that fragment is told a child
            // form is open and formdata is not pushed here.
            if (checkifDeviceIsTablet()) {
                val fm = fragmentManager
                if (fm != null) {
                    val actionItemLandingDetailFragmentTag =
                        ActionItemLandingFragment::class.java.name
                    val frag = fm.findFragmentByTag(actionItemLandingDetailFragmentTag)
                    val feedback = frag as? ActionItemLandingFragment
                    if (feedback != null) {
                        feedback.setChildFormOpen(true)

                    } else {
                        setFragment2(formdata, "Swipe2DeleteFragment", true)
                    }
                } else {
                    setFragment2(formdata, "Swipe2DeleteFragment", true)
                }
            } else {
                setFragment2(formdata, "Swipe2DeleteFragment", true)
            }
        }
    }

    fun navigateAfterSave(dapCell: DapCell.RelatedDocumentsHeader) {
        addRelatedDocuments(dapCell)
    }

    fun addSoundRecordToSection(controlUid: String) {
        // The duplicate flag is reset before each recording dialog, so it never carries over from
        // an earlier recording.
        isDuplicateData = false
        showRecordDialog { addSoundRecordToSectionAction(this, controlUid) }
    }

    fun addSoundRecordToRepeaterRecord(repeaterUid: String, position: Int) {
        isDuplicateData = false
        showRecordDialog { addSoundRecordToRepeaterRecordAction(this, repeaterUid, position) }
    }

    fun deleteActionItem(actionItemCard: DapCell.ActionItemCard) {
        viewModel.deleteActionItem(actionItemCard)
        refreshBar()
    }

    fun editActionItem(actionItemCard: DapCell.ActionItemCard) {
        val dataWithContent = viewModel.getDataWithContentForActionItem(actionItemCard)
        val parameter = Parameter.ActionItemHolder(
            dataWithContent,
            actionItemCard.position,
            actionItemCard.controlUid
        )
        parametersViewModel.setRequestParameter(viewModel.uid, parameter)
        if (checkifDeviceIsTablet()) {
            val fm = fragmentManager
            val actionItemLandingDetailFragmentTag =
                ActionItemLandingFragment::class.java.name
            val frag =
                fm?.findFragmentByTag(actionItemLandingDetailFragmentTag)
            val feedback =
                frag as? ActionItemLandingFragment
            if (feedback == null && !listViewModel.refreshing && !listViewModel.empty) {
                setFragment2(
                    FormDataFragment("subcontrol"),
                    "FormDataFragment",
                    true
                )
            } else {
                setFragment1(
                    FormDataFragment("subcontrol"),
                    "FormDataFragment",
                    true
                )
            }

        } else {
            setFragment2(
                FormDataFragment("subcontrol"),
                "FormDataFragment",
                true
            )
        }

    }

    /**
     * Only ACTION_DOWN is handled. A focused EditText loses focus, and the keyboard is hidden,
     * when the touch falls outside its visible rect.
     */
    fun dispatchedTouchEvent(ev: MotionEvent) {
      Log.d("TouchEvent",mModelName)
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Get touch coordinates
            val x = ev.rawX
            // rawX and rawY are truncated to ints for Rect.contains.
            val y = ev.rawY
            // Iterating a ConcurrentHashMap does not throw if views are added or removed
            // meanwhile.
            for (entry in viewsMap.entries ){
                val key = entry.key
                val value = entry.value
                if ( value is EditText ) {
                    val rect = Rect()
                    value.getGlobalVisibleRect(rect)
                    if (!rect.contains(x.toInt(), y.toInt())  ) {
                        if (value.isFocused) {
                            updateValueControl = true
                            // Focus moves to the container before the holder's onClearFocus, so
                            // the field has already lost focus when the holder reacts.
                            dapFragmentFormDataBinding.container.requestFocus()
                            mapHolder[key]?.onClearFocus()
                            val imm =
                                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                            imm?.hideSoftInputFromWindow(value.windowToken, 0)
                        }
                    }


                }
            }
        }
    }

    fun editNotesInRelatedDocument(
        relatedDocumentCard: DapCell.RelatedDocumentCard,
        newNotes: String?,
        isAllForms: Boolean
    ) {
        viewModel.editNotesInRelatedDocument(relatedDocumentCard, newNotes)
        refreshBar()
    }
}
