package com.quarivo.mobilepro.dap.ui.formdata

import FormSessionHelper
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.DapAction
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import com.quarivo.mobilepro.ui.main.BaseFragment
import app.core.LabelManager
import app.extensions.observeOnce as observeOnceWithOwner
import app.dap.landing.ActionItemLandingFragment

// Members used here and declared in other parts of this class:
//   constructor(modelName: String)
//   private val logger: DapAnalytics
//   val listViewModel: ListViewModel
//   val viewModel: FormDataViewModel
class FormDataFragment : BaseFragment() {

    companion object {
        var NAVIGATED_FROM_IMS = false
        var KEY_REPEATER = false
        var createRecord = false
    }

    var isShowing: Boolean = false;
    var spinner: Dialog? = null;

    private var progressDialog: Dialog? = null
    private var isBackToRelatedData = false
    private var isRecordCreateFromRelatedDataControl = false

    var isSelectionControl = false

    var isRelatedDataControlUID: String = ""
    var repeaterPosition: Int? = null
    var repeaterRecord: Int? = null
    var repeaterUID: String? = null
    var SaveButton: String? = null
    var SinglepickListUpdated: Boolean? = null
    var stringsSelectedItems: ArrayList<String> = ArrayList()
    var stringsSingleSelectedItems: ArrayList<String> = ArrayList()
    var treeViewClicked = false
    var UniqueControls: ArrayList<String> = ArrayList()

    override fun showCancelableSpinner() {
        super.showCancelableSpinner()
        val window = cancelableDialog?.findViewById<Button>(R.id.txt_cancelButton)
        if (window != null) {
            window.text = LabelManager.getInstance().getLabel("lblCancel", 9)
            window.visibility = View.VISIBLE
            window.setTypeface(regularType)
            window.setOnClickListener {
                run {
                    // While a sync is running, cancelling asks for confirmation first, and
                    // choosing No leaves the spinner open. Otherwise sync is cancelled and the
                    // spinner dismissed at once.
                    if (syncService.isSyncRunning()) {
                        AlertDialog.Builder(context, R.style.AlertDialogTheme)
                            .setTitle(getString(R.string.sychronizing_popup_title))
                            .setMessage(LabelManager.getInstance().getLabel("lblDoYouWantToCancel", 18))
                            .setPositiveButton(LabelManager.getInstance().getLabel("lblYes", 10)) { dialog, which ->
                                syncService.cancelSyncImmediately()
                                cancelableDialog?.dismiss();
                            }
                            .setNegativeButton(LabelManager.getInstance().getLabel("lblNo", 10)) { dialog, which -> }.show()
                    } else {
                        syncService.cancelSyncImmediately()
                        cancelableDialog?.dismiss()
                    }

                }
            }
        }
        // The dialog is shown even when the cancel button is not found in its layout.
        cancelableDialog?.show()
    }

    /**
     * This only builds the dialog without showing it. It is not cancelable, so a back press cannot
     * dismiss it.
     */
    protected fun showCenterProgressDialog() {
        progressDialog = Dialog(this.requireContext())
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        progressDialog?.setContentView(R.layout.spinner_layout_dialog)
        progressDialog?.setCancelable(false)
    }

    protected fun showLoaderForCopyRecord() {
        spinner = Dialog(this.requireContext())
        spinner?.window?.setBackgroundDrawable((ColorDrawable(Color.TRANSPARENT)))
        spinner?.setContentView(R.layout.spinner_layout_dialog)
        spinner?.setCancelable(false)
    }

    fun updateRelatedData(cell: DapCell.RelatedDocumentCard, isBidirectional:Boolean) {
        // Only one-way links navigate from here. A bidirectional card leaves the view model and
        // back stack untouched.
        if(!isBidirectional) {
            val rdMap = mutableMapOf<String, String>()
            // The next free slot is one past the current map size. With 2 entries, rdId is 3, and
            // the previous form/data pair is stored under "details:3" with the inner key
            // "<formUid>:3".
            val rdId = rdLinkedMap.size + 1
            // This must run before the two assignments below, because they overwrite formUid and
            // dataUid with the related document's ids.
            rdMap[this.listViewModel.formUid + ":" + rdId] = this.listViewModel.dataUid
            rdLinkedMap["details:" + rdId] = rdMap
            this.listViewModel.formUid = cell.relatedDocumentInfo.formUid
            this.listViewModel.dataUid = cell.relatedDocumentInfo.documentUid
            val dataFragment = FormDataFragment("primary")
            logger.logEvent(
                DapAction.DapOpenDocument, this.listViewModel.formUid,
                "00000000-0000-0000-0000-000000000000"
            )
            // These flags are set on the new fragment before it is attached, so they apply to its
            // first view creation.
            dataFragment.isBackToRelatedData = true
            FormSessionHelper().reset()
            FormSessionHelper().apply {
                setActive(false)
                setModified(false)
            }
            dataFragment.enableBackArrow = true
            dataFragment.isRecordCreateFromRelatedDataControl = false

            // On tablets, whether an ActionItemLandingFragment is found under its class-name tag
            // decides which container receives the new fragment. Phones always use setFragment2.
            if (checkifDeviceIsTablet()) {
                val taskLabel: Fragment? = getFragmentManager()?.findFragmentByTag(
                    ActionItemLandingFragment::class.java.getName()
                );
                if (taskLabel is ActionItemLandingFragment) {
                    setFragment1(
                        dataFragment, "Swipe2DeleteFragment", true
                    )
                } else {
                    setFragment2(
                        dataFragment, "Swipe2DeleteFragment", true
                    )
                }
            } else {
                setFragment2(
                    dataFragment, "Swipe2DeleteFragment", true
                )
            }
        }
    }

    fun updateValue(changedCell: DapCell.Control, isTriggerExpression: Boolean){
        try {

            viewModel.updateValue(changedCell, isTriggerExpression).observeOnceWithOwner(
                this
            ) {
                when (it) {

                    else -> {}
                }
            }

        }catch (ex:Exception){

        }
    }



}
