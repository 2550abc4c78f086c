package com.quarivo.mobilepro.dap.store.entities.metadata

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.quarivo.mobilepro.dap.ui.formdata.ListViewModel
import com.quarivo.mobilepro.dap.ui.formdata.holders.TreeViewHolder
import com.quarivo.mobilepro.ui.main.MainActivity
import unnamed.TreeViewSelection

/**
 * Shows a tree of lookup nodes as nested rows. A node with children opens and closes on a tap;
 * a tap on a leaf picks it for the control [uid] (record [repeaterPosition]) and closes the
 * picker. The node [selectionId] shows its tick, and nodes listed in [parentFilterArray] or
 * marked expanded start open. The built tree is kept in ListViewModel for the same control.
 */
class AndroidTreeView(
    private val context: MainActivity,
    private val rootAll: TreeNode,
    private val uid: String,
    private val selectionId: String,
    private val repeaterPosition: String,
    private val parentFilterArray: ArrayList<String>,
) {
    val view: View

    init {
        ListViewModel.setTreeNode(rootAll, uid)
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        rootAll.children?.forEach { addNode(list, it) }
        val scroll = ScrollView(context)
        scroll.addView(list)
        view = scroll
    }

    private fun addNode(container: LinearLayout, node: TreeNode) {
        val holder = TreeViewHolder(context)
        val row = holder.createNodeView(node, node.name)
        if (node.id == selectionId) holder.ivTick.visibility = View.VISIBLE
        container.addView(row)
        val childBox = LinearLayout(context)
        childBox.orientation = LinearLayout.VERTICAL
        container.addView(childBox)
        val children = node.children
        if (!children.isNullOrEmpty()) {
            if (node.isExpanded || parentFilterArray.contains(node.id)) {
                node.isExpanded = true
                holder.toggle(true)
                children.forEach { addNode(childBox, it) }
            }
            row.setOnClickListener {
                node.isExpanded = !node.isExpanded
                holder.toggle(node.isExpanded)
                childBox.removeAllViews()
                if (node.isExpanded) children.forEach { addNode(childBox, it) }
            }
        } else {
            row.setOnClickListener { select(node) }
        }
    }

    private fun select(node: TreeNode) {
        TreeViewSelection.selectedUid = uid
        TreeViewSelection.selectedPosition = repeaterPosition
        TreeViewSelection.selectedValue = node.id
        TreeViewSelection.isEditMode = true
        node.getClickListener()?.onClick(node, node.name)
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.quarivo.mobilepro.TreeView.Back.Button"))
    }
}
