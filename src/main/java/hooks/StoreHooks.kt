package hooks

import unnamed.TreeViewSelection

/**
 * Work done before the DAP store is wiped (on a location reset).
 */
object StoreHooks {

    /** Drops a tree-picker choice still waiting to be applied: it names lookup rows the wipe removes. */
    @JvmStatic
    fun beforeClear() {
        TreeViewSelection.selectedUid = ""
        TreeViewSelection.selectedPosition = ""
        TreeViewSelection.selectedValue = null
        TreeViewSelection.isEditMode = false
    }
}
