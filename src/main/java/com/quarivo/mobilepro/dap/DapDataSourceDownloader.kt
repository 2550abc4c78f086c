package com.quarivo.mobilepro.dap

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Downloads the lookups (data sources) a form uses, together with those of the forms its
 * related-document controls link to.
 */
class DapDataSourceDownloader : KoinComponent {

    private val summaryService: DapSummaryService by inject()

    suspend fun downloadLinkedDataSources(formUid: String, linkedForms: ArrayList<String>) {
        (listOf(formUid) + linkedForms).distinct().forEach { uid ->
            summaryService.downloadSingleFormDataSources(uid)
        }
    }
}
