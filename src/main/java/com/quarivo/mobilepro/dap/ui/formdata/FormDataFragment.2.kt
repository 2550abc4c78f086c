package com.quarivo.mobilepro.dap.ui.formdata

import app.actionitem.ActionItemFilter
import app.calendar.actionitem.ActionItemsFragment
import android.app.AlertDialog
import android.app.Dialog
import android.os.Handler
import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import app.calendar.CalendarActionItemRepository
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataWithContent
import com.quarivo.mobilepro.dap.store.entities.metadata.SaveResult
import com.quarivo.mobilepro.dap.store.entities.outbox.BinaryDapOutboxResponse
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import com.quarivo.mobilepro.ui.main.BaseFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.res2.ResourceIds

class FormDataFragment : BaseFragment() {

    private var countLoad = 0
    private var isRecordCreateFromRelatedDataControl = false
    private var isRecordSaved = false
    private var isSelectionControl = false
    private var isuniqunessProperty = false
    private var maxCount = 0
    private var progressDialog: Dialog? = null
    @JvmField internal var saveChange = false
    private var storeResult: SaveResult? = null
    private var documentId: String? = null
    private var entryUid: String? = null
    private val autoPopulateValue = ArrayList<Any>()

    private fun cancelSpinner() {
        showCancelableSpinner()
        val cancelableDialog = cancelableDialog ?: return
        val cancelButton: Button? = cancelableDialog.findViewById(ResourceIds.cancelButton) as Button?
        cancelButton?.visibility = View.GONE
        val handler = Handler()
        // keeps the spinner up until the load count stops changing between checks
        handler.postDelayed({
            activity?.runOnUiThread {
                if (maxCount != countLoad) {
                    maxCount = countLoad
                    cancelSpinner()
                } else {
                    // isSelectionControl is reset only when a dialog is present to dismiss.
                    BaseFragment.cancelableDialog?.let {
                        it.dismiss()
                        isSelectionControl = false
                    }
                }
            }
        }, 2500)
    }

    private fun checkActionItemsArrayCreate() {
        var actionItemParentDocumentUid = ""
        viewModel.formDataContentLiveData.observe(viewLifecycleOwner, Observer { content ->
            if(content != null) {
                actionItemParentDocumentUid = content.data?.uid.toString()
                documentId = content.data?.uid.toString()
                isRecordSaved = content.savedRecord
            }
        })
        val resultCAIs = CalendarActionItemRepository.getInstance().getActionItemsByControlId(actionItemParentDocumentUid)
        if(resultCAIs.size > 0)
            resultCAIs.forEach { cai ->
                if (cai.NewActionItem) {
                }
                viewModel.changeActionItemsValues(cai)
            }
    }

    private fun autoPopulateControl(list: ArrayList<DapCell>) {
        try {
            val autoPopulateCells = list.filterTo(ArrayList()) { cell ->
                cell is DapCell.Control && cell.control.properties.autopopulate.value
            }
            if (autoPopulateCells.isNotEmpty()) {
                for (cell in autoPopulateCells) {
                    // The filter above keeps only DapCell.Control cells, so this cast does not
                    // yield null here.
                    val control = cell as? DapCell.Control
                    // autoPopulateValue lives as long as the fragment, so each control uid is
                    // auto-populated at most once. Controls whose record already exists, or whose
                    // default value is null or empty, are skipped.
                    if (control != null
                        && !control.isRecordAlreadyCreated
                        && !autoPopulateValue.contains(control.control.uid)
                        && control.control.properties.defaultValue.value != null
                        && control.control.properties.defaultValue.value != "") {
                        setAutoPopulateControl(control, true)
                        autoPopulateValue.add(control.control.uid)
                        checkForAutoPopulate(control)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun alertMessage(message:String){
        // The dialog is built on the main dispatcher, so this can be called from any thread.
        CoroutineScope(Dispatchers.Main).launch {
            val fragment = this@FormDataFragment
            val builder = AlertDialog.Builder(requireActivity())
            builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(labels.getLabel("Ok")){
                        dialog, id ->
                    dialog.dismiss()
                    fragment.getProgressDialog()?.dismiss()
                    fragment.saveChange = false

                    // requireActivity() throws once the fragment is detached. Detaching and
                    // re-attaching rebuilds the fragment's view.
                    if (fragment.isAdded) {
                        val fragmentManager: FragmentManager? = fragment.requireActivity().supportFragmentManager
                        val ft : FragmentTransaction? = fragmentManager?.beginTransaction()
                        ft?.detach(fragment)?.attach(fragment)?.commit()
                    }
                }
            val alertDialog = builder.create()
            alertDialog.setTitle("")
            alertDialog.show()
        }
    }
    companion object{
        /**
         * documentId is a Ref so the caller sees the new uid. When formDataWithContent is null,
         * the filter keeps whatever document uid it already had.
         */
        @JvmStatic val addActionItemListener = { fragment: ActionItemsFragment, documentId: Ref.ObjectRef<String>, actionItemFilter : ActionItemFilter, actionHolder: Parameter.ActionItemHolder, formDataWithContent: FormDataWithContent? ->
            if (formDataWithContent != null) {
                fragment.isParentRecordSaved = formDataWithContent.savedRecord
                // A missing data uid becomes the string "null" through toString().
                val uid = formDataWithContent.data?.uid.toString()
                documentId.element = uid
                actionItemFilter.setDocumentUid(uid)
                fragment.parentDocumentUid = documentId.element
            }
            fragment.isAddingNew = true
            actionItemFilter.setControlUid(actionHolder.controlUid)
            actionItemFilter.setModuleId(75L)
            fragment.applyFilter(actionItemFilter)
        }
        @JvmStatic val binaryOutboxListener = { fragment: FormDataFragment, response : BinaryDapOutboxResponse ->
            fragment.viewModel.refreshScreenAfterImageUpload(response)
        }

        @JvmStatic val checkForAddActionItemListener  = { fragment: FormDataFragment, storeResult: SaveResult ->
            if (storeResult.saved && fragment.isuniqunessProperty) {
                fragment.entryUid = storeResult.entryUID
                fragment.storeResult = storeResult
                fragment.viewModel.setExecuteOnceAfterRecordResponse(0)
            }
        }

        @JvmStatic val addSoundRecordToRepeaterRecordListener  = { fragment: FormDataFragment, sectionUid: String, controlUid: Int ->
            fragment.viewModel.addSoundRecordToRepeaterRecord(sectionUid, controlUid)
            fragment.refreshBar()
        }

        @JvmStatic val addSoundRecordToSectionListener  = { fragment: FormDataFragment, sectionUid: String ->
            fragment.viewModel.addSoundRecordToSection(sectionUid)
            fragment.refreshBar()
        }
    }
    private fun backButtonVisible() {
        // The back arrow is only ever turned on here, never off.
        if (listViewModel.isFilterActive || listViewModel.isSearchActive || isRecordCreateFromRelatedDataControl) {
            enableBackArrow = true
            isEnableBackArrow = true
            invalidateOptionsMenu()
        }
        if(isComingBackFromDAP){
            progressDialog?.show()
        } else if (isNavigationFromDapAI) {
            progressDialog?.dismiss()
            isNavigationFromDapAI = false
        }
    }
}
