package com.quarivo.mobilepro.dap.ui.formdata

import androidx.lifecycle.ViewModel
import com.quarivo.mobilepro.dap.store.entities.metadata.TreeNode

/**
 * Keeps the last built lookup tree and the control uid it was built for, so reopening the tree
 * picker for the same control shows it again without reloading.
 */
class ListViewModel : ViewModel() {

    fun setTreeNode(node: TreeNode?) {
        treeNode = node
        if (node == null) treeUid = ""
    }

    companion object {
        private var treeNode: TreeNode? = null
        private var treeUid: String = ""

        @JvmStatic
        fun getTreeNode(): TreeNode? = treeNode

        @JvmStatic
        fun getTreeUid(): String = treeUid

        @JvmStatic
        fun setTreeNode(node: TreeNode?, uid: String) {
            treeNode = node
            treeUid = uid
        }
    }
}
