/*
 * Groups a form uid, a query string, display and search column lists, and the data sources used;
 * all fields are required and read-only.
 */
package com.quarivo.mobilepro.dap.store.entities

data class RelatedDataJson(
    val DisplayColumnList: List<String>,
    val ElementsToSearch: List<String>,
    val FormUid: String,
    val Query: String,
    val UsedDataSources: List<UsedDataSource>
)
