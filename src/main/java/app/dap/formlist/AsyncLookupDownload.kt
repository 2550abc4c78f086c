package app.dap.formlist

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/*
 * initiate lookup download process in the background
 */
internal suspend fun FormListViewModel.asyncLookupDownload(formId: String) {
    val sjd = GlobalScope.async {
        nonCommonLookupDownloadLaunch(formId)
    }
    // Awaiting at once keeps the caller suspended until the download finishes.
    sjd.await()
}
