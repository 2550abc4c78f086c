/*
 * Checks and submits the form, then, only when ffc is true, checks and submits each name in
 * lookupsUsed in list order.
 */
package app.dap.formlist

import logging.Logger

internal suspend fun formLookupDownloadLoop(
    formId: String,
    presenter: FormListViewModel,
    ffc: Boolean,
    lookupsUsed: ArrayList<String>?,
) {
    Logger.d("downloadFormBasedLookups %s", formId)
    presenter.metadataDownloader.checkFormStatus(formId)

    presenter.dapApiService.submitDocument(formId, false, true)
    Logger.d("downloadFormBasedLookups-31 %s", Unit)

    // Download lookups for a form
    if (ffc) {
        // A null list ends the call here, after the form itself was already submitted.
        val lookups = lookupsUsed ?: return
        lookups.forEach { lookupName ->
            presenter.metadataDownloader.checkFormStatus(lookupName)
            presenter.dapApiService.submitDocument(lookupName, false, true)
        }
    }
}
