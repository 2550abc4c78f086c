/*
 * For each lookup name, calls the metadata downloader's status check first and then submits that
 * name through the DAP API service.
 */
package app.dap.formlist

internal class LookupCollectorInner(
    private val name: String,
    private val owner: FormListViewModel,
    private val names: ArrayList<String>?
) {
    suspend operator fun invoke(): Unit? {
        // "commonLookups" itself is not fetched; only the extra names are.
        if (name != "commonLookups") {
            owner.metadataDownloader.checkFormStatus(name)
            owner.dapApiService.submitDocument(name, false, true)
        }
        // Returns null when names is null. Otherwise it returns Unit, including for an empty list.
        return names?.let {
            for (key in it) {
                owner.metadataDownloader.checkFormStatus(key)
                owner.dapApiService.submitDocument(key, false, true)
            }
        }
    }
}
