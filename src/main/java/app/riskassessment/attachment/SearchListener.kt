package app.riskassessment.attachment

import com.quarivo.mobilepro.data.riskassessment.SearchResultEntity

/**
 * Receives the answer of ModuleRiskAssessmentManager.syncSearchResults: the parsed page of
 * assessments with the request JSON that produced it (reposted for the next page), or a failure.
 */
interface SearchListener {
    fun onSearchResults(results: List<SearchResultEntity>, requestJson: String)

    fun onSearchFailed()
}
