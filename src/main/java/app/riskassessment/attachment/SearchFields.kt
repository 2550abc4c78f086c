package app.riskassessment.attachment

import java.io.Serializable
import java.util.Date

/**
 * The risk assessment search criteria as entered (RiskAssessmentSearchFragment): kept in
 * ObjectCache under "ra_search" while the user moves to the results and back. The lists hold the
 * selected lookup ids as strings.
 */
data class SearchFields(
    var assessmentText: String,
    var types: ArrayList<String>?,
    var departments: ArrayList<String>?,
    var workAreas: ArrayList<String>?,
    var tasks: ArrayList<String>?,
    var jobClassifications: ArrayList<String>?,
    var date: Date?,
    var status: String?
) : Serializable
