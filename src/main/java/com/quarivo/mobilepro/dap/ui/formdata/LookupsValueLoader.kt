package com.quarivo.mobilepro.dap.ui.formdata

/**
 * Loads the tree view item from the custom or the regular lookup data and adds it to the control's lookups.
 */
private suspend fun loadLookupsValue(
    treeVIewControl: TreeVIewControl,
    dataSourceType: Boolean,
    id: Int,
    dataSource: String,
    displayField: String,
    idString: String
) {
    // When dataSourceType is true, the custom lookup is keyed by idString. Otherwise the regular
    // lookup is keyed by the numeric id.
    if (dataSourceType) {
        treeVIewControl.lookupsValue = treeVIewControl.dapFormCustomLookupDao2.getTreeViewItem(
            idString,
            dataSource,
            displayField
        )!!
    } else {
        treeVIewControl.lookupsValue = treeVIewControl.dapFormLookupDao.getTreeViewItem(
            id,
            dataSource,
            displayField
        )!!

    }
    // Each call appends one item, and nothing is deduplicated.
    treeVIewControl.lookupsList = treeVIewControl.lookupsList.plus(treeVIewControl.lookupsValue)
}
