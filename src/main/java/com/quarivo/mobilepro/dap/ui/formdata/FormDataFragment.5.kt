package com.quarivo.mobilepro.dap.ui.formdata

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.media.MediaRecorder
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import app.core.DatabaseManager
import app.core.LabelManager
import app.core.SecureSettings
import app.extensions.observeOnce
import logging.Logger
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFileInfo
import com.quarivo.mobilepro.dap.store.entities.metadata.SaveResult
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxUpdatedEntityInfo
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import com.quarivo.mobilepro.dap.ui.summery.FormSummeryFragment
import com.quarivo.mobilepro.data.calendar.OrphanActionItemEntity
import com.quarivo.mobilepro.ui.main.BaseFragment
import java.io.File
import java.io.IOException

class FormDataFragment : BaseFragment() {

    private var isuniqunessProperty: Boolean = false
    private var isDuplicateData: Boolean = false
    private lateinit var storeResult: SaveResult
    private var pd: Dialog? = null
    private var downloadedMetaData: String? = null
    private var isRecordSaved = false
    private var isAlertDisaplying = false
    private var recordUIDFromTheResponse: String? = null
    private var UniqueControls: ArrayList<String>? = null
    private var entryUid: String? = null
    private val metadata = MutableLiveData<String>()
    private var progressDialog: Dialog? = null

    private fun onResumeActionItemsChanged(hasActionItems: Boolean?) {
        viewModel.hasActionItems = hasActionItems
        // hasActionItems is nullable, so null counts as false here.
        if (viewModel.hasActionItems==true){
            checkActionItemsArrayCreate()
        }
    }

    private fun onResumeBackKey(view: View, keyCode: Int, event: KeyEvent): Boolean {

        // Only key-up is handled. Key-down returns false, so it is left to default handling.
        if (event.action != KeyEvent.ACTION_UP) return false
        var goBack = true
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rdLinkedMap.size != 0){
                if(modified){
                    checkCancelRD()
                }else{
                    goBackToRDForm(false)
                    goBackStack()
                }
            }
            // Back is always reported as consumed, even when rdLinkedMap is empty. Other keys
            // return false and fall through.
            goBack = true
        } else {
            goBack = false
        }
        return goBack
    }

    private fun onViewCreatedActionItemsChanged(hasActionItems: Boolean?) {
        viewModel.hasActionItems = hasActionItems
    }

    private fun onViewCreatedMetaDataReceived(md:String) {
        downloadedMetaData = md
        // postValue can be called from any thread. Observers receive the value later on the main
        // thread.
        metadata.postValue(md)
        // observeOnce lets each arrival of metadata react to at most one alert emission.
        viewModel.notifyAlertDialog.observeOnce { alert ->
            onMetaDataAlertShown(alert)
        }
    }

    private fun onMetaDataAlertShown(alert:Boolean) {
        if(alert) {
            showDialogFormDap("FormFragment")
        }
    }

    private fun onOutboxUpdated(entityInfo: DapOutboxUpdatedEntityInfo) {
        try{

            // Only 200 and 409 need handling. Any other response code just dismisses the progress
            // dialog.
            if (entityInfo.responseCode == 200){
                // The data is reloaded only when ChildFormNavigation is "YES" and the record is
                // not uniqueness-bound.
                if (SecureSettings.getInstance().getConfigValue("ChildFormNavigation").toString() == "YES" && isuniqunessProperty == false) {
                    loadData()
                }
                if (entryUid == entityInfo.dataUid) {
                    progressDialog?.dismiss()
                    // executeOnceAfterRecordResponse lets the post-save steps run only once per
                    // view model, even if more 200 responses arrive for the same entry.
                    if (viewModel.executeOnceAfterRecordResponse == 0) {
                        viewModel.executeOnceAfterRecordResponse += 1
                        DatabaseManager.getInstance().execSql(OrphanActionItemEntity.getClearStatement())
                        executeAfterGetResponse(storeResult)
                    }
                } else {
                    progressDialog?.dismiss()
                }
            }
            else if (entityInfo.responseCode == 409) {
                if (entryUid == entityInfo.dataUid) {
                    // Clearing entryUid means a repeated 409 for this uid no longer matches, so
                    // the alert and save-disable steps are not repeated.
                    entryUid = ""
                    recordUIDFromTheResponse = entityInfo.dataUid
                    progressDialog?.dismiss()
                    val labelNames = viewModel.getLablesFromUid(UniqueControls)
                    val datauid1 = listViewModel.dataUid
                    // Save is turned off when the record has not been saved yet, or when
                    // listViewModel has no usable dataUid (null or empty).
                    if (!isRecordSaved || datauid1 == null || datauid1.length == 0) {
                        viewModel.saveEnabletofalse()
                    }
                    // This prevents a second uniqueness alert from stacking on one that is already
                    // showing.
                    if (!isAlertDisaplying) {
                        uniquenessAlertMessage(labels.resolveText("Data already exists with the same value for")+" "+labelNames)
                    }
                } else {
                    progressDialog?.dismiss()
                }
            } else {
                progressDialog?.dismiss()
            }
        } catch (e:Exception) {

        }

    }

    private var addActionItemClicked = false
    private var addRelatedDataClicked = false
    private var addSignatureClicked = false
    private fun removeActionItemsAndRelatedData(items: ArrayList<DapCell>) {
            if (isDuplicateData) {
                // Collect the action item cards to be deleted
                val actionitemviews = items.filterIsInstance<DapCell.ActionItemCard>().toMutableList()

                // Delete the action items of the duplicate copy
                for (cell in actionitemviews) {
                    // Action items are kept once the user has tapped to add one.
                    if (actionitemviews.isNotEmpty() && !addActionItemClicked) {
                        viewModel.deleteActionItem(cell as DapCell.ActionItemCard)
                    }
                }
                val relatedDataViews = items.filterIsInstance<DapCell.RelatedDocumentCard>().toMutableList()
                for (cell in relatedDataViews) {
                    if (relatedDataViews.isNotEmpty() && !addRelatedDataClicked) {
                        viewModel.deleteRelatedDocument(cell as DapCell.RelatedDocumentCard)
                    }
                }
            }
    }

    private fun removeAttachmentForDuplicateCopy(items: ArrayList<DapCell>) {
        if (isDuplicateData) {
            // Collect the FileControl cells to be deleted
            val attachmentViews = items.filterIsInstance<DapCell.FileControl>().toMutableList()
            if (attachmentViews.isNotEmpty()) {
                // Delete the file attachments of the duplicate copy
                attachmentViews.forEach {
                    if (it is DapCell.FileControl) {
                        deleteFile(it, true)
                    }
                }
            }
        }
    }

    private fun removeSignatureForDuplicateCopy(items: ArrayList<DapCell>) {
        // The flag is set on the first pass, so signatures of a duplicate copy are cleared only
        // once per fragment.
        if (isDuplicateData && !addSignatureClicked) {
            addSignatureClicked = true
                // Collect the signature controls (item view type 18)
                val SignatureViews = items.filterIsInstance<DapCell.Control>().filter { FormDataRecyclerAdapter.getItemViewType(it.control.controlType) == 18 }.toMutableList()

                // Clear the signature values of the duplicate copy
                SignatureViews.forEach {
                    if (it is DapCell.Control) {
                        it.value.value = null

                    }
                    updateValue(it as DapCell.Control)
                }

        }
    }

    private fun removeSystemIdForDuplicateCopy(items: ArrayList<DapCell>) {
        if (isDuplicateData) {
            // Collect the system id controls (item view type 16)
            val SystemIdsViews = items.filterIsInstance<DapCell.Control>().filter { FormDataRecyclerAdapter.getItemViewType(it.control.controlType) == 16 }.toMutableList()
            // Clear the system ids of the duplicate copy
            SystemIdsViews.forEach {
                if (it is DapCell.Control) {
                    it.value.value = null
                    viewModel.checkUpdateNullsToSystemIdforaDuplicateRecord(it.control.uid,it.control)

                }
            }
        }
    }

    private fun showCancelableSpinnerCancelClicked(view: View) {
        cancelableDialog?.dismiss()
        // viewLifecycleOwner throws when the fragment has no view, so observers are removed only
        // while the view exists.
        if (getView() != null) {
            val owner = viewLifecycleOwner
            listViewModel.cancelEvent().removeObservers(owner)
        }
    }

    private fun showPDF(pathToPDFFile: String) {
        // When the fragment is detached, nothing is opened.
        val activity = activity ?: return

        val pdfFile = File(pathToPDFFile)

        val target = Intent(Intent.ACTION_VIEW)
        target.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        // getUriForFile throws IllegalArgumentException for a file outside the paths configured
        // for this provider authority.
        target.setDataAndType(
            FileProvider.getUriForFile(
                activity,
                "com.quarivo.mobilepro.provider",
                pdfFile
            ), "application/pdf"
        )
        // The assignment above replaced all flags. These calls add the read/write grants and a new
        // task on top.
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            activity.startActivity(target)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                activity,
                LabelManager.getInstance()
                    .getLabel("lblPreviewIsNotAvailableToFormat", 9),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun showProgressDialog(onCancelDapFln: () -> Unit) {
        // The dialog is built once and reused. Without an activity, pd stays null and nothing is
        // shown.
        if(pd==null) {
            activity?.let {
                pd = Dialog(it)
                pd?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                pd?.setContentView(R.layout.dialog_progress)
                // Back and outside taps cannot dismiss it. The button only runs the callback.
                pd?.setCancelable(false)
            }
        }
        pd?.apply {
            findViewById<Button>(R.id.button)?.visibility=View.VISIBLE
        }
        pd?.apply {
            findViewById<Button>(R.id.button)?.typeface = regularType
        }
        pd?.apply {
            findViewById<Button>(R.id.button)?.text = LabelManager.getInstance().getLabel("lblCancel", 9)
        }
        pd?.apply {
            findViewById<Button>(R.id.button)?.setOnClickListener {
                onCancelDapFln()
            }
        }
        pd?.show()
    }

    private fun showRecordDialog(onStopResult: () -> Unit) {
        val listenerOnCancel = DialogInterface.OnClickListener { _, _ ->
        }
        val startAnimation = AnimationUtils.loadAnimation(activity,R.anim.record_button)
        val layoutRecord = layoutInflater.inflate(R.layout.dialog_record, null)
        val builderRecord = AlertDialog.Builder(activity)
            .setView(layoutRecord).setNegativeButton(LabelManager.getInstance().getLabel("lblCancel", 9), listenerOnCancel)
        val alertDialogRecord: AlertDialog = builderRecord.create()
        val btnRecord = layoutRecord.findViewById<ImageButton>(R.id.btn_record)
        val lblTimer = layoutRecord.findViewById<TextView>(R.id.lbl_timer)
        val handler = Handler()
        verifyMicPermissions(3)
        lblTimer.text = "00:00"
        // recording is 0 when idle, 1 while recording and 2 when finished or failed. Taps in state
        // 2 do nothing.
        viewModel.recording=0
        btnRecord.setOnClickListener {
            if(viewModel.recording==0) {
                Logger.instance.info("On record clicked - start record")
                btnRecord.startAnimation(startAnimation)
                viewModel.recording = 1
                btnRecord.setImageResource(R.drawable.ic_recording)
                if(startRecording()){
                    val startTime = System.currentTimeMillis()
                    // Updates the elapsed time label once a second while recording
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            // Elapsed time comes from the wall clock, so delays in postDelayed do
                            // not add up. For example, 125 s shows "02:05".
                            val elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000
                            lblTimer.text = String.format("%02d:%02d", elapsedSeconds / 60, elapsedSeconds % 60)
                            handler.postDelayed(this, 1000)
                        }
                    }, 1000)
                }
                else{
                    // A failed start moves straight to state 2, so further taps are ignored.
                    viewModel.recording=2
                }
            }
            else if(viewModel.recording==1) {
                Logger.instance.info("On record clicked - stop record")
                btnRecord.startAnimation(startAnimation)
                viewModel.recording=2
                stopRecording()
                alertDialogRecord.dismiss()
                onStopResult()
                // Removing all callbacks stops the once-a-second timer update.
                handler.removeCallbacksAndMessages(null)
            }
        }
        alertDialogRecord.show()
    }

    private fun startFormSummeryFragment(dataUid: String?) {
        val existingSummeryFragment = fragmentManager?.findFragmentByTag(
            FormSummeryFragment::class.java.name
        )

        // An existing summary fragment found by tag is reused and only given the new uid. A
        // non-summary fragment under that tag leads to no change.
        if (existingSummeryFragment is BaseFragment) {
            if (existingSummeryFragment is FormSummeryFragment) {
                existingSummeryFragment
            } else {
                null
            }?.setDataUid(dataUid)
        } else {

            // hasActionItems!! throws if it is still null. Tablets with action items use
            // setFragment1, and all other cases use setFragment2.
            if(checkifDeviceIsTablet() && viewModel.hasActionItems!!) {
                setFragment1(FormSummeryFragment("dap_form_summery_view_model").apply {
                    setDataUid(dataUid)
                }, FormSummeryFragment::class.java.name, true)
            }
            else {
                setFragment2(FormSummeryFragment("dap_form_summery_view_model").apply {
                    setDataUid(dataUid)
                }, FormSummeryFragment::class.java.name, true)
            }
        }
    }

    private fun startRecording() : Boolean {
        viewModel.mRecorder = MediaRecorder()
        try {
            viewModel.mRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
            viewModel.mRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            // The temp file path is kept in the view model so it is still available after
            // recording stops.
            viewModel.mFileName = fileRepository.createTempFile().absolutePath
            viewModel.mRecorder?.setOutputFile(viewModel.mFileName)
            viewModel.mRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        }catch(ex : RuntimeException)
        {
            Logger.instance.error("audio record setup failed")
            return false
        }catch(ex : IOException)
        {
            Logger.instance.error("audio record setup failed")
            return false
        }

        // MediaRecorder requires prepare() before start(). Either failing returns false.
        try {
            viewModel.mRecorder?.prepare()
            viewModel.mRecorder?.start()
            return true
        } catch (e: Exception) {
            Logger.instance.error("prepare() or start() failed")
            return false
        }
    }

    private fun stopRecording() {
        viewModel.mRecorder?.let {
            try {

                it.stop()
                it.release()

            } catch (e: IllegalStateException) {
            }
            viewModel.mRecorder = null
        }
    }

    private fun subscribeToImageEditing() {
        imageEditorViewModel.editedFileInfo().observe(viewLifecycleOwner) { onImageEdited(it) }
    }

    private fun onImageEdited(info: DapFileInfo?) {
        // A null edit result is ignored and the bar is not refreshed.
        if (info != null) {
            viewModel.notifyImageEdited(info)
            refreshBar()
        }
    }

    private fun subscribeToSubFormDataResult() {
        // Observe the response parameters for this form's uid
        parametersViewModel.getResponseParameterLiveData(viewModel.uid)
            ?.observe(viewLifecycleOwner) { onSubFormResponse(it) }
    }

}
