package com.quarivo.mobilepro.dap.store.entities.metadata

/**
 * One row of a hierarchical lookup as the tree queries return it: its depth in the tree, display
 * name, id, parent id and the two active flags kept as the text stored in the row.
 */
data class TreeViewItemData(
    val depth: Int = 0,
    val name: String? = null,
    val id: String? = null,
    var parentId: String? = null,
    val isActive: String? = null,
    val isActiveLookup: String? = null,
)
