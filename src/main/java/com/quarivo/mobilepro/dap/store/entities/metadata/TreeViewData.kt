package com.quarivo.mobilepro.dap.store.entities.metadata

/**
 * One lookup item of the tree picker: its depth (0 for a root), display name, id, parent id, and
 * whether it is active and starts expanded. Equality covers all fields, so distinct() drops
 * repeated items.
 */
data class TreeViewData(
    val depth: Int,
    val name: String,
    val id: String,
    val parentId: String,
    val isActive: Boolean,
    val isExpanded: Boolean,
)
