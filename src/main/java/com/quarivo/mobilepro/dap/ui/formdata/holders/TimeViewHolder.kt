/*
 * Binds a time-entry form control inside a RecyclerView holder. The chosen time is stored in the
 * cell's value as a whole count of minutes, and every change is pushed to the hosting form
 * fragment. bindView fills the TimePicker from the cell, then decides whether to show the picker
 * or a masking placeholder. The picker listener and the clear-icon tap both write a new value into
 * the cell and call updateValue. handleClearButton adds the clear icon and this touch listener
 * only while the field is enabled and non-empty, so onTouch runs only while the icon is shown.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.extensions.colorText
import app.res2.DrawableRes
import app.res2.ResourceIds
import com.google.gson.internal.LazilyParsedNumber as TextValue
import app.util.TimeValue
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.ui.components.TimePicker
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class TimeViewHolder(
        itemView: View,
        formDataRecyclerAdapter: FormDataRecyclerAdapter
) : ControlViewHolder(itemView, formDataRecyclerAdapter), View.OnTouchListener, KoinComponent {

    /**
     * Acts only on ACTION_UP. A tap counts as hitting the clear icon when its x lies within the
     * icon's intrinsic width from the right edge: with a 400 px width and a 48 px icon, x must
     * exceed 352. Such a tap is consumed by returning true; any other touch returns false so
     * normal editing goes on.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_UP) {
            // Touch on the clear icon at the end of the field
            if (event.x > ((v?.width ?: 0) - mDrawableIntrinsicWidth)) {
                v?.clearFocus()
                val editText: EditText? = (v as? EditText)
                editText?.setText("")
                (controlView as? TimePicker)?.textInputLayout?.let { textInputLayout ->
                    textInputLayout.editText?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

                    // Builds a fresh copy for the fragment and also empties the bound cell's value
                    // in place, so both hold the empty value.
                    cell?.let { currentCell ->
                        val emptyValue = TextValue("")
                        val updatedCell = currentCell.copy(value = currentCell.value.copy(value = emptyValue))
                        currentCell.value.value = emptyValue

                        // For masked controls the fragment is told about unmasking before the
                        // value update is sent.
                        if (cell?.control?.properties?.mask?.value == true) {
                            cell?.let { (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.getControlInformationOfUnMasking(it, true) }
                        }
                        (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.updateValue(updatedCell, true)
                    }
                }

                return true
            }
        }
        return false
    }

    /**
     * Loaded once per holder in init. When it is missing the width is 0, so the hit test in
     * onTouch can never match.
     */
    private val mDrawable: Drawable?
    private val mDrawableIntrinsicWidth: Int
    private var subLabelTitleForMasking: TextView? = null
    private var maskingControlLabel: TextView? = null
    /**
     * Reset to true on every bind; handleClearButton reads it.
     */
    var clearButtonEnabled: Boolean = true

    /**
     * The masking views are looked up first. Tapping the masking helper text reveals the picker,
     * hides the masking views and tells the fragment the field was unmasked.
     */
    init {
        controlViewMaskingView = itemView.findViewById(ResourceIds.maskingView)
        subLabelTitleForMasking = itemView.findViewById(ResourceIds.subLabelTitleForMasking)
        maskingControlLabel = itemView.findViewById(ResourceIds.maskingControlLabel)
        masking_layout_helper_textview = itemView.findViewById(ResourceIds.maskingHelperText)
        masking_layout_helper_textview?.setOnClickListener {
            controlView?.visibility = View.VISIBLE
            controlViewMaskingView?.visibility = View.GONE
            subLabelTitleForMasking?.visibility = View.GONE
            maskingControlLabel?.visibility = View.GONE
            cell?.let {
                (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.getControlInformationOfUnMasking(it, true)
            }
        }
        // The layout must supply a TimePicker here, or the cast on the next line throws.
        controlView = itemView.findViewById(ResourceIds.timePicker)
        (controlView as TimePicker).apply {
            useTimeValue = true
            allowAnyMinute = true
            // Converts the picked time to total minutes, so 1:30 is stored as "90" and no time is
            // stored as "0". It then follows the same cell and fragment steps as the clear path
            // and refreshes the clear icon.
            setListener { timePicker, _ ->

                val timeInMinutes = timePicker.time2?.totalMinutes() ?: 0
                cell?.let { currentCell ->
                    val newValue = TextValue(timeInMinutes.toString())
                    val updatedCell = currentCell.copy(value = currentCell.value.copy(value = newValue))
                    currentCell.value.value = newValue

                    if (cell?.control?.properties?.mask?.value == true) {
                        cell?.let { (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.getControlInformationOfUnMasking(it, true) }
                    }
                    (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.updateValue(updatedCell, true)
                }
                handleClearButton()
            }
        }
        // If the fragment is already gone, mDrawable stays null and no clear icon can appear.
        mDrawable = (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.resources?.getDrawable(DrawableRes.clearIcon)
        mDrawableIntrinsicWidth = mDrawable?.intrinsicWidth ?: 0
    }

    /**
     * Resolved lazily through Koin on first use in bindView.
     */
    private val labels: DapTextResolver by inject()

    override fun bindView(item: DapCell.Control) {
        // Must be set first; every later step and both listeners read cell.
        cell = item

        initGuideNote(labels)

        // Check is static Icon is content or not
        if (!cell!!.control.properties.iconContent?.value.isNullOrBlank()) {
            initStaticIcon()
        }

        cell?.run {
            (controlView as TimePicker).apply {
                val properties = this@run.control.properties
                // Labels of deprecated controls are tinted red.
                val label = if (item.control.isDeprecated){
                    properties.label.value?.let { labels.resolveText(it)?.colorText("#D32E17")}
                }else properties.label.value?.let { labels.resolveText(it) }
                setHint(label)
                // Requires maskingControlLabel in the layout, since the !! throws otherwise.
                maskingControlLabel!!.text = label
                clearButtonEnabled = true
                try {
                    // A null value or "-1" means no time; otherwise the minute text is parsed, so
                    // "90" becomes TimeValue(90). A value that fails to parse is caught and also
                    // leaves time2 null.
                    if (this@run.value.value != null && this@run.value.value.toString() != "-1") {
                        time2 = (this@run.value.value as? TextValue)?.let { TimeValue(it.toInt()) }
                    } else {
                        time2 = null
                    }
                } catch (e: Exception) {
                    time2 = null
                }
                // An empty field shows the adapter's stored validation error, if any. A filled
                // field clears the error and sets its sub-label instead.
                if ((this@run.value.value == null) || (this@run.value.value.toString() == "")) {
                    // Add Error
                    val formError = formDataRecyclerAdapter.getValidationError(this@run.control.uid, this@run.repeaterUid, this@run.position)
                    setError((formError != null), formError)
                } else {
                    setError(false, "")
                    initSublabelText(this@run.control.properties, this@run.isRecordAlreadyCreated, this@run.action.toString(), false)
                }
                setBoldBackground(this@run.properties.required)
                isEnabled = this@run.properties.enabled
                // A disabled field keeps the required styling only while it is empty.
                if (!this@run.properties.enabled) {
                    if ((this@run.value.value == null) || (this@run.value.value.toString() == "")) {
                        setEnabledState(false, this@run.properties.required)
                    } else
                        setEnabledState(false, false)
                } else {
                    setEnabledState(true, this@run.properties.required)

                }
                // Runs after isEnabled is set, because handleClearButton checks it.
                handleClearButton()
            }
        }
        // Whether the field has already been unmasked for this cell
        var isUnMaskApiCalled = false
        (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.let {
            // cell was assigned at the top of bindView, so the !! holds here.
            isUnMaskApiCalled = it.getFiledIsUnmaskedOrNot(cell!!)
        }

        // The mask is shown only for a masked control on an already created record, outside the
        // Add action, and not yet unmasked. The helper text that reveals the field appears only
        // when properties.unmask allows it.
        if (item.isRecordAlreadyCreated && item.control.properties.mask.value && item.action != "Add" && !isUnMaskApiCalled) {
            controlView?.visibility = View.GONE
            controlViewMaskingView?.visibility = View.VISIBLE
            subLabelTitleForMasking?.visibility = View.VISIBLE
            maskingControlLabel?.visibility = View.VISIBLE
            if (!item.properties.unmask) {
                masking_layout_helper_textview?.visibility = View.GONE
            } else {
                masking_layout_helper_textview?.visibility = View.VISIBLE
            }
        } else {
            controlViewMaskingView?.visibility = View.GONE
            subLabelTitleForMasking?.visibility = View.GONE
            controlView?.visibility = View.VISIBLE
            maskingControlLabel?.visibility = View.GONE
        }
    }

    /**
     * A disabled picker never gets the icon or listener. An enabled one gets them only when
     * clearButtonEnabled is true and the text is non-empty; otherwise both are removed, so a stale
     * listener cannot clear a field that is already empty.
     */
    private fun handleClearButton() {
        controlView?.apply {
            if (isEnabled) {
                (this as? TimePicker)?.textInputLayout?.editText?.apply {
                    if (clearButtonEnabled && text.isNotEmpty()) {
                        setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawable, null)
                        setOnTouchListener(this@TimeViewHolder)
                    } else {
                        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                        setOnTouchListener(null)
                    }
                }
            } else {
                (this as? TimePicker)?.textInputLayout?.editText?.apply {
                    setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    setOnTouchListener(null)
                }
            }
        }
    }
}
