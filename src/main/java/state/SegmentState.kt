package state

import android.widget.RadioButton

/**
 * One segment of a SegmentedGroup2: its button and whether the group counts it as checked.
 */
class SegmentState(val segment: RadioButton, var isChecked: Boolean = false)
