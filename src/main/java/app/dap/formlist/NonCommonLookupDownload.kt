/*
 * Downloads a form's data sources unless formId is exactly "commonLookups".
 */
package app.dap.formlist

internal suspend fun nonCommonLookupDownload(formId: String, presenter: FormListViewModel) {
    if (formId != "commonLookups") {
        presenter.metadataDownloader.downloadSingleFormDataSources(formId)
    }

}
