/*
 * The two overridden flows share the formDataWithContent field. The query method fills it from the
 * record the caller supplies and posts it as cells. Save then reads that record, validates it, and
 * rebuilds the caller's request parameter around it. Save therefore produces nothing unless a
 * non-null record was supplied first.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControlValue
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataWithContent
import com.quarivo.mobilepro.dap.store.entities.metadata.SaveResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * View model for a sub form. Saving does not store the record: it is validated and handed back
 * to the caller through a [SaveResult].
 */
class SubFormDataViewModel : FormDataViewModel() {
    /**
     * Runs on the IO dispatcher and returns the launched Job. When fdwc is null nothing is posted,
     * so any earlier record and cells stay in place.
     */
    override fun queryFormDataWithContentAsCells(
        pageable: Boolean,
        fdwc: FormDataWithContent?,
        fromFormContent: Boolean,
        typeString: String,
        isLinked: ArrayList<String>?,
        auditProgramEntity: String,
        category: ArrayList<String>?,
        isMobileLocal: Boolean,
        isApproved: Boolean,
        imsEntityId: String,
        records: ArrayList<Int>?,
        sectionName: String
    ) = viewModelScope.launch(Dispatchers.IO) {

        /**
         * Show the given record data if there is any
         */
        if (fdwc != null) {
            // Stored so that save can later validate and return this same record.
            formDataWithContent = fdwc
            // postValue is used rather than setValue because this coroutine runs on an IO thread,
            // not the main thread.
            formDataWithContentLiveData.postValue(formDataWithContent?.asCellsArray())
        }
    }

    /**
     * Validates the record and posts it back to the caller through a SaveResult without storing it.
     */
    override fun save(
        removeBackStack: Boolean,
        abort: Boolean,
        queryClipboardData: Boolean,
        validateFormData: Boolean,
        preserveMandatoryRepeatRecordIfNeeded: Boolean
    ): LiveData<SaveResult> {
        // A new LiveData is created for each call and filled synchronously, so an observer
        // attached after return still receives the value. If there is no record, or the request
        // parameter is neither holder type, it never receives one.
        val action = MutableLiveData<SaveResult>()

        /**
         * Validate form data
         */
        formDataWithContent?.let { fd ->
            val messages = fd.validate()

            // Only an empty message list counts as valid; any message leads to the failure result
            // below.
            if (messages.isEmpty()) {
                fd.removeExcessValuesForSave()

                /**
                 * sending the result back to the caller.
                 */
                when (requestParameterValue) {
                    is Parameter.ActionItemHolder -> {
                        val selectedItem: ArrayList<DapControlValue>? = fd.data?.values

                        /**
                         * Remove the values that are empty
                         */
                        val it = selectedItem?.iterator()
                        // Removal goes through the iterator because the list changes while it is
                        // being walked; removing inside a for loop would throw
                        // ConcurrentModificationException.
                        while (it != null && it.hasNext()) {
                            val entry: DapControlValue = it.next()
                            // Compares the string form of the value, so a null value becomes the
                            // text "null" and is kept. Example: the values "", "5" and null leave
                            // "5" and null.
                            if ("${entry.value}" == "") {
                                it.remove()
                            }
                        }

                        // The filtered list is written back to the record; when the record has no
                        // data, it is left as it was.
                        if (selectedItem != null)
                            fd.data?.values = selectedItem

                        // The cast is repeated because requestParameterValue is a mutable
                        // property, so Kotlin cannot smart-cast it. The request's position and
                        // controlUid are carried over unchanged.
                        val newAction =
                            Parameter.ActionItemHolder(
                                fd,
                                (requestParameterValue as Parameter.ActionItemHolder).position,
                                (requestParameterValue as Parameter.ActionItemHolder).controlUid
                            )
                        // setValue asserts the main thread, so save must be called from it; a
                        // successful result carries no messages.
                        action.setValue(
                            SaveResult(
                                true, null, newAction
                            )
                        )
                    }
                    is Parameter.FileAnnotationHolder -> {
                        // Rebuilds the annotation holder, carrying over controlUid, repeaterUid,
                        // position and repeaterRecord. Unlike the ActionItemHolder branch, empty
                        // values are not stripped here.
                        val newAction =
                            Parameter.FileAnnotationHolder(
                                fd,
                                (requestParameterValue as Parameter.FileAnnotationHolder).controlUid,
                                (requestParameterValue as Parameter.FileAnnotationHolder).repeaterUid,
                                (requestParameterValue as Parameter.FileAnnotationHolder).position,
                                (requestParameterValue as Parameter.FileAnnotationHolder).repeaterRecord
                            )

                        action.setValue(
                            SaveResult(
                                true, null, newAction
                            )
                        )
                    }
                    else -> {}
                }

            } else {
                /**
                 * Validation failed: report the errors.
                 */
                action.setValue(SaveResult(false, messages))
            }
        }
        // Every value was set synchronously above, so no work continues after this returns.
        return action
    }

    /**
     * Nothing to clean up for a sub form.
     */
    override suspend fun cleanupTmpFileDirectory() {
    }
}
