package unnamed

/**
 * The choice made in the tree picker, kept for the whole process: the control uid the tree was
 * opened for, its repeater record position ("" outside a repeater), the picked node id, and
 * whether a pick waits to be applied by the form cell. The tree writes it; the tree cells read it
 * when they are bound again and then clear it.
 */
class TreeViewSelection {

    fun updateEditMode(active: Boolean) { isEditMode = active }

    fun setSelectionActive(active: Boolean) { isEditMode = active }

    fun updateSelectedValue(value: String?) { selectedValue = value }

    fun setValue(value: String?) { selectedValue = value }

    fun updateSelectedUid(uid: String) { selectedUid = uid }

    fun setSelectedUid(uid: String) { selectedUid = uid }

    fun setSelectedPosition(position: String) { selectedPosition = position }

    fun setIndex(index: String) { selectedPosition = index }

    /** Points the selection at a control outside any repeater record, dropping the old position. */
    fun clear(uid: String) {
        selectedUid = uid
        selectedPosition = ""
    }

    companion object {
        var selectedUid: String = ""
        var selectedPosition: String = ""
        var selectedValue: String? = null
        var isEditMode: Boolean = false

        fun selectedUid(): String = selectedUid
        fun selectedPosition(): String = selectedPosition
        fun selectedValue(): String? = selectedValue
        fun isActive(): Boolean = isEditMode
    }
}

typealias TreeSelectionState = TreeViewSelection

typealias TreeViewHelper = TreeViewSelection
