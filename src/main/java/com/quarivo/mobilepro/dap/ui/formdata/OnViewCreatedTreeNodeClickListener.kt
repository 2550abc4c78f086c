/*
 * Tree node click listener whose onClick body is empty, so node clicks have no effect.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import com.quarivo.mobilepro.dap.store.entities.metadata.TreeNode

private class OnViewCreatedTreeNodeClickListener : TreeNode.TreeNodeClickListener {
    override fun onClick(node: TreeNode?, value: Any?) {}
}
