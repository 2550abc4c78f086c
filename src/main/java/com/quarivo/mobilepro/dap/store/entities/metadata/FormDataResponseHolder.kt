/*
 * Pairs a list of form data records with a list of deleted strings, both empty by default.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

data class FormDataResponseHolder(
    var data: ArrayList<DapFormData>? = arrayListOf(),
    var deleted: ArrayList<String>? = arrayListOf()
)
