/*
 * Builds the read-only info view for a form: its title, description, creator and updater with
 * dates, version, and how many outbox batches are waiting, in progress or declined. On a query,
 * the work runs on the IO dispatcher. getData first reads the form's metadata and batch counts
 * from the DAOs and records the title. The content getter then builds the layout from a bundled
 * JSON resource and labels each control by uid. Both are paired into FormDataWithContent, turned
 * into cells and posted to the LiveData.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import kotlinx.coroutines.Dispatchers
import android.content.Context
import androidx.lifecycle.viewModelScope
import app.form.OutboxBatchSync
import app.res2.RawIds
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControlValue
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormContent
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormData
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataWithContent
import com.quarivo.mobilepro.dap.store.entities.outbox.BatchStatus
import kotlinx.coroutines.launch
import org.koin.core.component.inject

class FormDataInfoViewModel : FormDataViewModel() {
    private val context: Context by inject()

    private val outboxDao: OutboxBatchSync by inject()

    private val labels: DapTextResolver by inject()

    /**
     * Written by getData and read by the content getter for the title label, so it stays "" until
     * getData finds metadata for the form.
     */
    private var formTitle = ""

    init {
        // Resolved once, when the view model is constructed.
        title = labels.resolveText("Info")
    }

    // Form layout read from a bundled JSON resource, with the control labels filled in
    private val content: DapFormContent
        get() {
            // Every read of this property reopens and reparses the raw resource; use closes the
            // reader even when parsing throws.
            context.resources.openRawResource(RawIds.formInfo).bufferedReader(Charsets.UTF_8).use {
                val json = it.readText()
                val content: DapFormContent? = gson.fromJson(json, DapFormContent::class.java)
                // Labels are chosen by control uid; a uid with no case below gets an empty label.
                // The title label copies formTitle, so it shows the current form only after
                // getData has run.
                content?.sections?.forEach { section ->
                    section.controls.forEach { control ->
                        control.properties.label.value = when (control.uid) {
                            "LABEL_FORM_TITLE" -> formTitle
                            "LABEL_FORM_DESCRIPTION" -> "Description"
                            "LABEL_CREATED_BY" -> "Created By"
                            "DATE_CREATED_BY" -> "Created Date"
                            "LABEL_UPDATED_BY" -> "Updated By"
                            "DATE_UPDATED_BY" -> "Updated Date"
                            "VERSION" -> labels.resolveText("Version")
                            "COUNT_WAITING_FOR_UPLOAD" -> labels.resolveText("Waiting for upload")
                            "COUNT_IN_PROGRESS" -> labels.resolveText("In progress")
                            "COUNT_DECLINED" -> labels.resolveText("Declined")
                            else -> ""
                        }
                    }
                }
                // Returning inside use leaves the getter only after the reader is closed.
                return content!!
            }
        }

    // Builds the values from the form's metadata and its outbox counts per batch status
    private suspend fun getData(formUid: String): DapFormData {
        val content = dapFormContentDao.getFormContentByUid(formUid)
        val data = DapFormData()
        // With no metadata row, the data comes back with no values, and formTitle keeps whatever
        // value it had before.
        if (content == null) return data
        data.formUid = content.uid
        formTitle = content.title
        data.values.add(DapControlValue("LABEL_FORM_DESCRIPTION", content.description, "String"))
        data.values.add(DapControlValue("LABEL_CREATED_BY", content.createdByFullName, "String"))
        data.values.add(DapControlValue("DATE_CREATED_BY", content.createdDate, "Date"))
        data.values.add(DapControlValue("LABEL_UPDATED_BY", content.updatedByFullName, "String"))
        data.values.add(DapControlValue("DATE_UPDATED_BY", content.updatedDate, "Date"))
        data.values.add(DapControlValue("VERSION", content.version.toString(), "String"))
        // Each status is counted by its own query, scoped to this form's uid, and stored as text;
        // for example, 2 ready batches become "2".
        val waitingForUpload = outboxDao.countBatches(BatchStatus.ReadyToUpload.value, formUid)
        data.values.add(
            DapControlValue(
                "COUNT_WAITING_FOR_UPLOAD", waitingForUpload.toString(), "String"
            )
        )
        val inProgress = outboxDao.countBatches(BatchStatus.InProgress.value, formUid)
        data.values.add(DapControlValue("COUNT_IN_PROGRESS", inProgress.toString(), "String"))
        val declined = outboxDao.countBatches(BatchStatus.Declined.value, formUid)
        data.values.add(DapControlValue("COUNT_DECLINED", declined.toString(), "String"))
        return data
    }

    override fun queryFormDataWithContentAsCells(
        isEditable: Boolean,
        content: FormDataWithContent?,
        isCompact: Boolean,
        typeString: String,
        customUids: ArrayList<String>?,
        auditProgramEntity: String,
        actionUids: ArrayList<String>?,
        isLocked: Boolean,
        isReadOnly: Boolean,
        imsEntityId: String,
        questionUids: ArrayList<Int>?,
        sectionName: String
    ) = viewModelScope.launch(Dispatchers.IO) {
        // getData runs before the content getter because it sets formTitle, which the title label
        // reads.
        val data = getData(formUid)
        val content = this@FormDataInfoViewModel.content
        // postValue is used because this coroutine runs on the IO dispatcher rather than the main
        // thread.
        formDataWithContentLiveData.postValue(FormDataWithContent(content, data).asCellsArray())
    }
}
