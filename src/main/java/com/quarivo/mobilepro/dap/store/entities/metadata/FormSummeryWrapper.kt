/*
 * Wraps a read-only list of FormSummeryItem values in one data object.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

data class FormSummeryWrapper(val list : List<FormSummeryItem>) {
}
