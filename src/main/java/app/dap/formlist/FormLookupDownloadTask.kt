/*
 * Runs the form-and-lookup submission loop on the IO dispatcher, suspending the caller until it
 * finishes.
 */
package app.dap.formlist

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FormListViewModel.formLookupDownloadTask(
    formId: String,
    ffc: Boolean,
    lookupsUsed: ArrayList<String>?,
) {
    withContext(Dispatchers.IO) {
        formLookupDownloadLoop(formId, this@formLookupDownloadTask, ffc, lookupsUsed)
    }
}
