/*
 * Moves the data-source download for formId onto the IO dispatcher and suspends until it
 * completes.
 */
package app.dap.formlist

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FormListViewModel.nonCommonLookupDownloadLaunch(formId: String) {
    withContext(Dispatchers.IO) {
        nonCommonLookupDownload(formId, this@nonCommonLookupDownloadLaunch)
    }
}
