package com.quarivo.mobilepro.dap.store.entities.metadata

import android.content.Context
import android.view.View
import android.widget.LinearLayout

/**
 * A node of the lookup tree. The root made by root() holds the depth-0 nodes and is not shown.
 * Leaves keep null children.
 */
class TreeNode(
    val depth: Int = -1,
    val name: String = "",
    val id: String = "",
    val parentId: String = "",
    val isActive: Boolean = true,
    var isExpanded: Boolean = false,
) {
    var parent: TreeNode? = null

    @JvmField
    var children: List<TreeNode>? = null

    private var clickListener: TreeNodeClickListener? = null

    val level: Int?
        get() = depth

    val activeStatus: Boolean
        get() = isActive

    fun addChildren(nodes: List<TreeNode>) {
        nodes.forEach { it.parent = this }
        children = (children ?: emptyList()) + nodes
    }

    fun setClickListener(listener: TreeNodeClickListener?) {
        clickListener = listener
    }

    fun getClickListener(): TreeNodeClickListener? = clickListener

    fun interface TreeNodeClickListener {
        fun onClick(node: TreeNode?, value: Any?)
    }

    /** Builds the row view shown for one node. */
    abstract class BaseNodeViewHolder<E>(context: Context) : LinearLayout(context) {
        abstract fun createNodeView(node: TreeNode, value: E): View

        open fun toggle(active: Boolean) {}
    }

    companion object {
        @JvmStatic
        fun root(): TreeNode = TreeNode()
    }
}
