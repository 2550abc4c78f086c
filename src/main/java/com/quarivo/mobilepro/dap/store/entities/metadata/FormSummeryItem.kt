package com.quarivo.mobilepro.dap.store.entities.metadata

/**
 * One line of a record summary: the control's label and the value shown for it.
 */
data class FormSummeryItem(val name: String, val value: String)
