/*
 * Fetches one tree view item, by form, field and tId when hasService is true, otherwise by index,
 * field and tId, then sets lookups and appends it to treeItems.
 */
package app.dap.formlist

import com.quarivo.mobilepro.dap.store.entities.metadata.TreeViewItemData

internal suspend fun FormListViewModel.treeViewItemLoader(
    hasService: Boolean,
    index: Int,
    mSlaveFieldName: String,
    tId: String,
    formId: String,
) {
    val presenter = this
    val temp: TreeViewItemData? = if (hasService) {
        presenter.customLookupDao.getTreeViewItem(
            formId,
            mSlaveFieldName,
            tId
        )
    } else {
        presenter.dapFormLookupDao.getTreeViewItem(index, mSlaveFieldName, tId)
    }
    // A null item throws here, leaving treeItems unchanged.
    presenter.lookups = temp!!
    presenter.treeItems.add(presenter.lookups)
}
