/*
 * Lays out RadioButton segments in a row or column, each keyed by a string value, and keeps their
 * checked state, a selection count and the group tint in step. Segments come from
 * setSegmentsFromOptions or addSegment. updateSegmentLayout styles them through styleSegment,
 * which asks SegmentRadii for corners based on each segment's position. Selection changes arrive
 * through onClick, checkSegment and setValues, which all share the segments map, selectedCount and
 * tintColor. Only onClick notifies the listener; changes made from code never do.
 */
package com.quarivo.mobilepro.ui.components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import app.core.AppContextHolder
import app.extensions.inflateView
import app.res2.ColorIds
import app.res.DimenIds
import app.res2.DrawableRes
import app.res2.LayoutIds
import app.res2.StyleableRes
import com.quarivo.mobilepro.model.Option
import state.SegmentState

/**
 * Each segment needs this group as its click listener to be selectable by touch;
 * setSegmentsFromOptions attaches it, while addSegment does not.
 */
class SegmentedGroup2 constructor(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs), View.OnClickListener {

    /**
     * A HashMap gives no defined iteration order, so the id list sent to the listener does not
     * follow the order of the views.
     */
    private val segments = hashMapOf<String, SegmentState>()
    private var listener: OnCheckChangedListener? = null
    /**
     * These resource values are only fallbacks: init runs after these initializers and overwrites
     * them through readAttributes.
     */
    private var strokeWidth = resources.getDimension(DimenIds.segmentStrokeWidth).toInt()
    private var cornerRadius = resources.getDimension(DimenIds.segmentCornerRadius)
    private var tintColor = resources.getColor(ColorIds.segmentTint)
    /**
     * This starts as the resource tint and follows the XML attribute and setTintColor. Clearing
     * the error always restores this value.
     */
    private var defaultTintColor = tintColor
    private var checkedTextColor = Color.WHITE
    var internalEnabled = true

    /**
     * Assigned in init after readAttributes so it gets the final corner radius; styleSegment
     * depends on it.
     */
    private val radii: SegmentRadii

    var controlId: String? = null
    var required = false
    fun setTintColor(color: Int) {
        tintColor = color
        defaultTintColor = color
        updateSegmentLayout()
    }

    var minimumSelection = 0
    var maximumSelection = 0
    /**
     * Kept by checkSegment and by multi-select clicks; uncheckAll and removeAllSegments reset it
     * to zero, and single-select clicks leave it unchanged.
     */
    private var selectedCount = 0

    /**
     * The error tint applies only when required and itempty are both true. A redraw happens only
     * on a real switch. For example, a required empty group still showing defaultTintColor turns
     * to the error colour and restyles, while a second call finds the tint no longer equal to the
     * default and skips the redraw.
     */
    private fun setTintColor(itempty: Boolean) {
        val isRequired = required && itempty
        val shouldUpdate = if (isRequired) {
            val changed = tintColor == defaultTintColor
            tintColor = resources.getColor(ColorIds.segmentErrorTint)
            changed
        } else {
            val changed = tintColor != defaultTintColor
            tintColor = defaultTintColor
            changed
        }
        if (shouldUpdate) {
            updateSegmentLayout()
        }
    }

    private fun notifyCheckChanged() {
        // The listener runs before the tint is updated, and gets an empty list when nothing is
        // checked.
        val selectedIds = segments.filter { it.value.isChecked }.map { it.key }
        listener?.onCheckChanged(this, selectedIds)
        setTintColor(selectedIds.isEmpty())
    }

    private fun readAttributes(attrs: AttributeSet) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, StyleableRes.segmentedGroup, 0, 0)
        try {
            strokeWidth = typedArray.getDimension(StyleableRes.segmentedGroupStrokeWidth, resources.getDimension(DimenIds.segmentStrokeWidth)).toInt()
            cornerRadius = typedArray.getDimension(StyleableRes.segmentedGroupCornerRadius, resources.getDimension(DimenIds.segmentCornerRadius))
            tintColor = typedArray.getColor(StyleableRes.segmentedGroupTintColor, resources.getColor(ColorIds.segmentTint))
            checkedTextColor = typedArray.getColor(StyleableRes.segmentedGroupCheckedTextColor, resources.getColor(android.R.color.white))
        } finally {
            // Inside finally so the TypedArray is recycled even if reading an attribute throws.
            typedArray.recycle()
        }
    }

    private fun styleSegment(segment: View) {
        val checkedDrawableRes = radii.getSelectedDrawableRes()
        val uncheckedDrawableRes = radii.getUnselectedDrawableRes()
        // A ColorStateList takes the first matching state set, so pressed shows gray whether
        // checked or not.
        val colorStates = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(-android.R.attr.state_pressed, -android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_pressed, android.R.attr.state_checked)
            ),
            intArrayOf(
                Color.GRAY,
                resources.getColor(ColorIds.segmentText),
                checkedTextColor
            )
        )
        (segment as Button).setTextColor(colorStates)
        // mutate() stops the colour and corner changes from reaching other users of the same
        // drawable resource; the casts throw unless the resources are GradientDrawables.
        val checkedDrawable = resources.getDrawable(checkedDrawableRes).mutate() as GradientDrawable
        val uncheckedDrawable = resources.getDrawable(uncheckedDrawableRes).mutate() as GradientDrawable
        checkedDrawable.setColor(tintColor)
        uncheckedDrawable.setStroke(strokeWidth, resources.getColor(ColorIds.segmentStroke))
        // The second getRadii call finds the same count and index in the cache and returns the
        // same array.
        checkedDrawable.cornerRadii = radii.getRadii(segment)
        uncheckedDrawable.cornerRadii = radii.getRadii(segment)
        // Each segment gets a new StateListDrawable, so restyling picks up the current tintColor
        // and strokeWidth.
        val stateListDrawable = StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_checked), uncheckedDrawable)
            addState(intArrayOf(android.R.attr.state_checked), checkedDrawable)
        }
        segment.background = stateListDrawable
    }

    fun addSegment(value: String, segment: RadioButton) {
        // A repeated value replaces the map entry, but the earlier view remains a child of the
        // layout.
        addView(segment)
        segments[value] = SegmentState(segment)
        val commonTypeface = Typeface.createFromAsset(
            AppContextHolder.getInstance().context!!.assets,
            "fonts/gilroy-regular.otf"
        )
        segment.typeface = commonTypeface
    }

    fun checkSegment(value: String?) {
        if (value == null) return
        val segmentState = segments[value]
        if (segmentState != null) {
            // The count goes up only on a real change, so checking an already checked value twice
            // counts it once.
            if (!segmentState.isChecked) {
                selectedCount++
                segmentState.isChecked = true
                segmentState.segment.isChecked = true
            }
            // Any check clears the required-error tint. maximumSelection is not enforced here.
            setTintColor(false)
        }
    }

    fun uncheckAll() {
        segments.forEach { (_, segmentState) ->
            if (segmentState.isChecked) {
                segmentState.isChecked = false
                segmentState.segment.isChecked = false
            }
        }
        selectedCount = 0
        // A required group is now empty, so this shows the error tint at once.
        setTintColor(required)
    }

    fun removeAllSegments() {
        // Only views registered in segments are detached; any other children stay in the layout.
        segments.forEach { (_, segmentState) ->
            val parent = segmentState.segment.parent
            if (parent is ViewGroup) {
                parent.removeView(segmentState.segment)
            }
        }
        selectedCount = 0
        segments.clear()
    }

    fun setSegmentTint(value: String, color: Int) {
        val segmentState = segments[value]
        // This changes the tint for the whole group, not just one segment. Only the named segment
        // is restyled now; the others pick up the colour on their next styling. defaultTintColor
        // is left unchanged.
        tintColor = color
        segmentState?.let { styleSegment(it.segment) }
    }

    fun getSelected(): Int = DrawableRes.segmentSelected

    fun getUnselected(): Int = DrawableRes.segmentUnselected

    fun updateSegmentLayout() {
        // This styles every child, so every child must be a Button.
        val segmentCount = super.getChildCount()
        for (i in 0 until segmentCount) {
            val segment = getChildAt(i)
            styleSegment(segment)
            // Every segment except the last gets a negative trailing margin equal to strokeWidth,
            // so neighbouring strokes overlap into one line. With strokeWidth 2 in a horizontal
            // group, each non-last segment gets right margin -2.
            if (i < segmentCount - 1) {
                val lp = segment.layoutParams as LayoutParams
                // The new params copy only width, height and weight.
                val newLp = LayoutParams(
                    lp.width,
                    lp.height,
                    lp.weight
                ).apply {
                    if (orientation == HORIZONTAL) {
                        setMargins(0, 0, -strokeWidth, 0)
                    } else {
                        setMargins(0, 0, 0, -strokeWidth)
                    }
                }
                segment.layoutParams = newLp
            }
        }
    }

    /**
     * The group's own enabled flag is not passed to super. internalEnabled is kept so that
     * segments built later start in the same state.
     */
    override fun setEnabled(enabled: Boolean) {
        internalEnabled = enabled
        for (i in 0 until childCount) {
            getChildAt(i).isEnabled = enabled
        }
    }

    override fun onClick(v: View?) {
        segments.forEach { (_, segmentState) ->
            if (segmentState.segment === v) {
                if (maximumSelection == 1) {
                    if (segmentState.isChecked) {
                        if ((minimumSelection == 0 || minimumSelection == 1) && maximumSelection == 1) {
                            segmentState.isChecked = false
                            segmentState.segment.isChecked = false
                            notifyCheckChanged()
                        }
                    } else {
                        segmentState.isChecked = true
                        // Desmarcar todas las demás
                        segments.forEach { (_, other) ->
                            if (other.segment !== v) {
                                other.isChecked = false
                                other.segment.isChecked = false
                            }
                        }
                        notifyCheckChanged()
                    }
                } else {
                    // Multi-select mode. With maximumSelection 3 and selectedCount 3, a fourth
                    // click reaches the else branch: it reverts the check the RadioButton made
                    // itself and sends no notification. With the default maximumSelection of 0,
                    // every click on an unchecked segment is reverted.
                    if (segmentState.isChecked) {
                        selectedCount--
                        segmentState.isChecked = false
                        segmentState.segment.isChecked = false
                        notifyCheckChanged()
                    } else if (selectedCount < maximumSelection) {
                        selectedCount++
                        segmentState.isChecked = true
                        segmentState.segment.isChecked = true
                        notifyCheckChanged()
                    } else {
                        segmentState.isChecked = false
                        segmentState.segment.isChecked = false
                    }
                }
                // This is a non-local return from the inline forEach, so the scan stops at the
                // first matching segment.
                return
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Styles the segments declared as XML children, once inflation has finished.
        updateSegmentLayout()
    }

    init {
    // Order matters: attributes first, then the default tint taken from them, then radii built
    // with the final cornerRadius.
    readAttributes(attrs)
    defaultTintColor = tintColor
    radii = SegmentRadii(cornerRadius)
}

    fun setRequiredError(errorText: String?) {
        // Any non-null text counts as an empty selection, so the error tint shows only if required
        // is set; the text itself is not used.
        setTintColor(errorText != null)
    }

    fun setSegmentedGroupListener(listener: OnCheckChangedListener?) {
        this.listener = listener
    }

    fun setSegmentsFromOptions(options: List<Option>) {
        removeAllSegments()
        // Runs on the now empty map, so it only resets the count and shows the error tint if
        // required.
        uncheckAll()

        val commonTypeface = Typeface.createFromAsset(
            AppContextHolder.getInstance().context!!.assets,
            "fonts/gilroy-regular.otf"
        )
        options.forEach { option ->
            val value = option.value
            // Options with a null or empty value get no segment.
            if (!value.isNullOrEmpty()) {
                val radioButton = inflateView(this, LayoutIds.segmentRadioButton, false) as RadioButton
                radioButton.id = View.generateViewId()
                radioButton.typeface = commonTypeface
                radioButton.isEnabled = internalEnabled
                radioButton.setOnClickListener(this)
                radioButton.text = option.title
                // Assigning paintFlags replaces the whole flag set with the strike-through flag.
                if (!option.IsActive) {
                    radioButton.paintFlags = android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                }
                radioButton.isChecked = false
                addSegment(value, radioButton)
            }
        }
    }

    fun setValues(values: List<*>) {
        uncheckAll()
        values.forEach { value ->
            val stringValue = value as? String
            // Values that are not Strings become null, and checkSegment ignores them.
            checkSegment(stringValue ?: null)
        }
        // The error tint follows the emptiness of the list, not whether any segment was actually
        // checked. updateSegmentLayout then styles segments that setSegmentsFromOptions left
        // unstyled.
        setTintColor(values.isEmpty())
        updateSegmentLayout()
    }

    interface OnCheckChangedListener {
        fun onCheckChanged(group: SegmentedGroup2, selectedValues: List<String>)
    }

    /**
     * Picks corner radii by segment position. Each array lists x and y radii for the top-left,
     * top-right, bottom-right and bottom-left corners, as GradientDrawable.setCornerRadii expects.
     */
    private inner class SegmentRadii(radius: Float) {
        private var lastCount = -1
        private var lastIndex = -1
        private val horizontalFirstRadii: FloatArray
        private val horizontalLastRadii: FloatArray
        private val innerRadii: FloatArray
        private val singleRadii: FloatArray
        private val verticalFirstRadii: FloatArray
        private val verticalLastRadii: FloatArray
        private var currentRadii: FloatArray? = null

        private fun indexOfSegment(segment: View): Int = indexOfChild(segment)

        private fun segmentCount(): Int = childCount

        private fun updateRadii(count: Int, index: Int) {
            // The cache is keyed only on count and index. With three segments, index 0 gets the
            // first-segment radii, 2 the last, and 1 the inner. A view that is not a child has
            // index -1 and gets innerRadii unless there is exactly one segment.
            if (lastCount == count && lastIndex == index) return
            lastCount = count
            lastIndex = index
            currentRadii = when {
                count == 1 -> singleRadii
                index == 0 -> if (orientation == HORIZONTAL) horizontalFirstRadii else verticalFirstRadii
                index == count - 1 -> if (orientation == HORIZONTAL) horizontalLastRadii else verticalLastRadii
                else -> innerRadii
            }
        }

        fun getRadii(segment: View): FloatArray? {
            val count = segmentCount()
            val index = indexOfSegment(segment)
            updateRadii(count, index)
            return currentRadii
        }

        fun getSelectedDrawableRes(): Int = DrawableRes.segmentSelected

        fun getUnselectedDrawableRes(): Int = DrawableRes.segmentUnselected

        init {
            val sharp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.1f, resources.displayMetrics)
            // Horizontal first rounds the left corners and horizontal last the right; vertical
            // first rounds the top and vertical last the bottom.
            horizontalFirstRadii = floatArrayOf(radius, radius, sharp, sharp, sharp, sharp, radius, radius)
            horizontalLastRadii = floatArrayOf(sharp, sharp, radius, radius, radius, radius, sharp, sharp)
            innerRadii = floatArrayOf(sharp, sharp, sharp, sharp, sharp, sharp, sharp, sharp)
            singleRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
            verticalFirstRadii = floatArrayOf(radius, radius, radius, radius, sharp, sharp, sharp, sharp)
            verticalLastRadii = floatArrayOf(sharp, sharp, sharp, sharp, radius, radius, radius, radius)
        }
    }
}
