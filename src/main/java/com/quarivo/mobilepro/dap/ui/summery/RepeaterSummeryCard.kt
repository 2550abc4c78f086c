/*
 * One repeater record's joined summary text.
 */
package com.quarivo.mobilepro.dap.ui.summery

data class RepeaterSummeryCard(
    val repeaterRecordItem: String
)
