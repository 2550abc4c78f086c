/*
 * Validates a form section through the fragment's view model, then applies the change on success
 * or shows a resolved alert message on failure.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import android.view.MenuItem
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell

internal class SectionFieldValidation(private val fragment: FormDataFragment, private val items: ArrayList<DapCell>, private val item: MenuItem) {

    suspend fun validate() {
        // For any model other than "primary", validation is skipped and checkApply runs without
        // the related-data flag.
        if (fragment.mModelName != "primary") {
            fragment.checkApply(item, items)
            return
        }

        // Suspends until the deferred validation result arrives.
        val isValid = fragment.viewModel.validateSection(items, fragment.activity, fragment.isRecordCreateFromRelatedDataControl, fragment.viewModel.parentFormUId).await()
        if (isValid) {
            fragment.checkApply(item, items, fragment.isRecordCreateFromRelatedDataControl)
            // Cleared only after a successful validation, so a failed save leaves the
            // unsaved-change flag as it was.
            fragment.saveChange = false
        } else {
            // The message choice follows the fragment's KEY_REPEATER companion flag.
            if (FormDataFragment.KEY_REPEATER) {
                fragment.alertMessage(fragment.labels.resolveText("Atleast one field must have value in Repeater Control"))
            } else {
                fragment.alertMessage(fragment.labels.resolveText("Empty form cannot be saved."))
            }
        }
    }

}
