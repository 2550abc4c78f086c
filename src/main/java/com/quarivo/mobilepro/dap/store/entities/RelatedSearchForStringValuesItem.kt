/*
 * Pairs a form uid with an item uid; both are required, with no defaults.
 */
package com.quarivo.mobilepro.dap.store.entities

data class RelatedSearchForStringValuesItem(
    val FormUid: String,
    val Uid: String
)
