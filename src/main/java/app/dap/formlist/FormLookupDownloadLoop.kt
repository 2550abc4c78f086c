package app.dap.formlist

internal suspend fun formLookupDownloadLoop(
    formId: String,
    presenter: FormListViewModel,
    ffc: Boolean,
    lookupsUsed: ArrayList<String>?,
) {
    logger.d("downloadFormBasedLookups %s", formId)
    presenter.metadataDownloader.l(formId)

    presenter.multiItemStoreOf.c(formId, includePredefinedForm = false, shouldThrowException = true)
    logger.d("downloadFormBasedLookups-31 %s", Unit)

    // Download lookups for a form
    if (ffc) {
        // With ffc set but no lookup list, only the form itself is fetched.
        val lookups = lookupsUsed ?: return
        // Each lookup name gets the same two calls as the form, in list order.
        lookups.forEach { lookupName ->
            presenter.metadataDownloader.l(lookupName)
            presenter.multiItemStoreOf.c(
                lookupName,
                includePredefinedForm = false,
                shouldThrowException = true
            )
        }
    }
}
