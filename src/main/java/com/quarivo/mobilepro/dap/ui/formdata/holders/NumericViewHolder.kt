/*
 * Binds one numeric form control in a RecyclerView row and pushes the user's edits back to the
 * owning FormDataFragment. bindView sets up the row: it hides the input behind a masking view when
 * required, sets the label and error text, writes the stored value with leading zeros stripped,
 * and shows or hides a clear icon. Editing runs through shared flags: a text watcher sets
 * afterChange, and focus loss or an IME action rounds Decimal values into roundOfDigit.
 * onClearFocus then writes that value back, normalises it and sends a copied control to the
 * fragment's updateValue. onTouch clears the value when the trailing icon is tapped.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import app.extensions.colorText
import app.extensions.hideKeyboard
import app.res2.DrawableRes
import app.res2.ResourceIds
import app.util.AppUtils
import com.google.gson.internal.LazilyParsedNumber as TextValue
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.DapControlProperties
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.ui.components.UnderlinedTextInput
import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The holder listens to touches on its own EditText for the clear icon and takes DapTextResolver
 * from Koin for label text.
 */
internal class NumericViewHolder(itemView: View, formDataRecyclerAdapter: FormDataRecyclerAdapter) :
    ControlViewHolder(itemView, formDataRecyclerAdapter), View.OnTouchListener, KoinComponent {

    /**
     * Set by focusTextWatcher on every text change and reset on bind, on clear and when the clear
     * icon is removed. The focus-loss handler rounds and commits only when this is true.
     */
    internal var afterChange = false

    /**
     * True only between afterChangedValue storing a rounded value and onClearFocus writing it back
     * into the input.
     */
    private var afterRoundOf = false

    /**
     * Set by the editor action listener so the focus loss that follows does not round a second
     * time. The focus handler resets it.
     */
    internal var actionNext = false

    private val labels: DapTextResolver by inject()

    /**
     * The clear icon and its width, loaded once in init. The width is the right-hand strip that
     * onTouch treats as a tap on the icon.
     */
    private val mDrawable: Drawable?
    private val mDrawableIntrinsicWidth: Int

    /**
     * Chooses in onTouch between clearing and requesting focus after a clear. Nothing shown here
     * changes it from false.
     */
    private var focusValue = false
    /**
     * When false, handleClearButton never shows the clear icon.
     */
    var clearButtonEnabled = true

    private var subLabelTitleForMasking: TextView? = null
    private var maskingControlLabel: TextView? = null
    private var iconForControl: TextView? = null
    /**
     * Holds the rounded text that afterChangedValue produced, until onClearFocus puts it back into
     * the input.
     */
    private var roundOfDigit: String = ""

    /**
     * Attached only while the input has focus. It only flags that the text changed so that focus
     * loss knows a commit is needed.
     */
    private val focusTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            afterChange = true
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    init {
        // Each view lookup is nullable and is guarded with ?. below, because the row layout may
        // not contain the masking parts.
        controlViewMaskingView = itemView.findViewById(ResourceIds.masking)
        subLabelTitleForMasking = itemView.findViewById(ResourceIds.ll_subLabelText)
        iconForControl = itemView.findViewById(ResourceIds.libModelToggle)
        maskingControlLabel = itemView.findViewById(ResourceIds.tv_maskingControlLabel)
        masking_layout_helper_textview = itemView.findViewById(ResourceIds.tv_unmaskIcon)
        // Tapping the unmask helper swaps the masking view for the real input and tells the
        // fragment the field is unmasked. Later binds read that state back through
        // getFiledIsUnmaskedOrNot.
        masking_layout_helper_textview?.setOnClickListener {
            controlViewMaskingView?.visibility = View.GONE
            controlView?.visibility = View.VISIBLE
            subLabelTitleForMasking?.visibility = View.GONE

            maskingControlLabel?.visibility = View.GONE
            iconForControl?.visibility = View.VISIBLE
            // The cast is not null-safe, so the row layout must contain the icon view. The 3px top
            // margin matches the unmasked layout used in bindView.
            val layoutParams = iconForControl?.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(5, 3, 8, 0)
            cell?.let {
                (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)
                    ?.getControlInformationOfUnMasking(
                        it, true
                    )
            }
        }

        // The watchers below are wired only when the input is a CustomTextInputLayout wrapping an
        // UnderlinedTextInput. Other layouts get no editor action handling.
        controlView = itemView.findViewById(ResourceIds.textInputLayout)
        if (controlView is CustomTextInputLayout) {
            val input = (controlView as CustomTextInputLayout).editText
            if (input is UnderlinedTextInput) {
                input.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Each non-empty change is checked against the previous value. An empty
                        // string, such as the one afterChangedValue writes, skips the check.
                        val value = s.toString()
                        if (value != "") {
                            (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)
                                ?.checkIfPreviousMatchesCurrentControlValue(cell!!, value)
                        }
                        (controlView as CustomTextInputLayout).editText!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                            // The listener is set from onTextChanged, so it exists only after the
                            // first edit and is replaced on every change.
                            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                                actionNext = true //  control next of number is clicked

                                // Rounding happens here, before focus moves, but only for Decimal
                                // controls with roundOffDigits and a non-empty input.
                                if (cell?.control?.dataType == "Decimal" && cell?.control?.properties?.roundOffDigits?.value != null && (controlView as CustomTextInputLayout).editText!!.text
                                        .toString().isNotEmpty() && (controlView as CustomTextInputLayout).editText!!.text.toString() != ""
                                ) {
                                    cell!!.control?.dataType?.let { dataType ->
                                        afterChangedValue(
                                            (controlView as CustomTextInputLayout).editText as UnderlinedTextInput,
                                            cell!!.control.properties,
                                            dataType
                                        )
                                    }
                                }
                                // On Done the keyboard is hidden and true consumes the action. Any
                                // other action, such as Next, commits and then returns false so
                                // the system still performs its default move.
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    hideKeyboard(input.context, v!!)
                                    onClearFocus()
                                } else {
                                    onClearFocus()
                                    return false
                                }
                                return true
                            }
                        })
                    }
                })
            }
        }

        // If the fragment is already gone, the drawable is null and its width is 0. Then a tap
        // must land beyond the view's full width, so the clear tap practically never triggers.
        val drawable: Drawable? = (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.resources?.getDrawable(DrawableRes.ic_clear)
        mDrawable = drawable
        mDrawableIntrinsicWidth = drawable?.intrinsicWidth ?: 0
    }

    /**
     * Views are recycled, so every visibility, margin, error and enabled state is set in both
     * branches to overwrite whatever the previous row left.
     */
    override fun bindView(control: DapCell.Control) {
        cell = control

        initGuideNote(labels)
        initEventViewMap()

        // The static icon is set up only when iconContent is non-blank.
        if (!cell!!.control.properties.iconContent?.value.isNullOrBlank()) {
            initStaticIcon()
        }

        val filedIsUnmasked = (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.getFiledIsUnmaskedOrNot(
            cell!!
        ) ?: false

        // The value is masked only for an existing record whose mask property is on, when the
        // action is not "Add" and the fragment has not recorded an unmask. New entries always show
        // the input.
        if (control.isRecordAlreadyCreated && control.control.properties.mask.value && control.action != "Add" && !filedIsUnmasked
        ) {
            controlViewMaskingView?.visibility = View.VISIBLE
            controlView?.visibility = View.GONE
            subLabelTitleForMasking?.visibility = View.VISIBLE

            maskingControlLabel?.visibility = View.VISIBLE
            val layoutParams = iconForControl?.layoutParams as ViewGroup.MarginLayoutParams
            // The larger top margin (35 instead of 3) moves the icon down in masked mode.
            layoutParams.setMargins(5, 35, 8, 0)

            // The unmask helper appears only when the cell's unmask property allows it.
            if (!control.properties.unmask) {
                masking_layout_helper_textview?.visibility = View.GONE
            } else {
                masking_layout_helper_textview?.visibility = View.VISIBLE
            }
            iconForControl?.visibility = View.GONE

            initStaticIcon(true)
        } else {
            controlViewMaskingView?.visibility = View.GONE
            subLabelTitleForMasking?.visibility = View.GONE
            maskingControlLabel?.visibility = View.GONE
            controlView?.visibility = View.VISIBLE

            val layoutParams = iconForControl?.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(5, 3, 8, 0)
            iconForControl?.visibility = View.VISIBLE
        }

        if (cell != null) {
            val textInput = controlView as CustomTextInputLayout?
            if (textInput != null) {
                val properties = cell!!.control.properties
                // Deprecated controls show their label in red, both as the input hint and as the
                // masking label.
                textInput.hint =
                        if (control.control.isDeprecated) properties.label.value?.let { labels.resolveText(it)?.colorText("#D32E17") } else properties.label.value?.let { labels.resolveText(it) }
                maskingControlLabel?.text =
                        if (control.control.isDeprecated) properties.label.value?.let { labels.resolveText(it)?.colorText("#D32E17") } else properties.label.value?.let { labels.resolveText(it) }

                // A max length of 0 together with a disabled counter removes any character counter
                // carried over from a recycled row.
                textInput.setCounterMaxLength(0)
                textInput.isCounterEnabled = false

                // Starts each bind with no pending edit, so a stale flag from another row cannot
                // trigger a commit.
                afterChange = false
                if (cell!!.control.controlType == "Numeric") {
                    val view = itemView.findViewById<View>(ResourceIds.editText)
                    if (view is UnderlinedTextInput) {
                        // Only controls of type "Numeric" get this focus handling. On focus loss
                        // with a pending edit, the clear icon is refreshed, and the value is
                        // rounded unless an IME action has already done so.
                        view.onFocusChangeListener = View.OnFocusChangeListener { _, isFocused ->
                            if (!isFocused) {
                                if (afterChange) {
                                    handleClearButton()
                                    if (!actionNext) {
                                        afterChangedValue(view, properties, control.control.dataType)
                                    } else {
                                        actionNext = false
                                    }
                                }
                            } else {
                                // Removing before adding keeps exactly one copy of the watcher
                                // attached across repeated focus gains.
                                view.removeTextChangedListener(focusTextWatcher)
                                view.addTextChangedListener(focusTextWatcher)
                            }
                        }
                    }
                }
                val editText = textInput.editText
                if (editText is UnderlinedTextInput) {
                    // Strip leading zeros, keeping a single zero before a decimal point or for an all-zero value
                    val rawValue = cell!!.value.value?.toString() ?: ""
                    // Examples: "007.5" becomes "7.5", "00.5" becomes ".5" and then "0.5", "000"
                    // becomes "" and then "0", and an empty value stays empty.
                    var value = rawValue.trimStart('0')
                    if (value.startsWith(".")) {
                        value = "0$value"
                    } else if (value.isEmpty() && rawValue.isNotEmpty()) {
                        value = "0"
                    }

                    editText.setText(value)
                    editText.setBoldBackground(cell!!.properties.required)
                    // Clears any input filters left on the recycled view.
                    editText.filters = arrayOf()
                    editText.inputType = fetchInputType(cell!!.control)
                    editText.isEnabled = cell!!.properties.enabled
                    editText.contentDescription = cell!!.control.uid
                    if (!cell!!.properties.enabled) {
                        textInput.setDisableProperties(true)
                        // A disabled, empty, required field gets the required-style disabled
                        // background. A disabled field that has a value gets the plain one.
                        if (cell!!.value.value == null || cell!!.value.value.toString() == "") {
                            editText.setDisabledBackground(cell!!.properties.required)
                        } else {
                            editText.setDisabledBackground(false)
                        }
                    } else {
                        textInput.setDisableProperties(false)
                        editText.resetBackground()
                    }
                }
                // A validation error is shown only while the value is empty, looked up by control
                // uid, repeater uid and position. Otherwise the error is cleared and the sub-label
                // is set.
                if (cell!!.value.value == null || cell!!.value.value.toString() == "") {
                    val validationError = formDataRecyclerAdapter.getValidationError(
                        cell!!.control.uid,
                        cell!!.repeaterUid,
                        cell!!.position
                    )
                    textInput.isErrorEnabled = validationError != null
                    textInput.error = validationError ?: ""
                } else {
                    textInput.isErrorEnabled = false
                    textInput.error = ""
                    initSublabelText(
                        cell!!.control.properties, cell!!.isRecordAlreadyCreated,
                        cell!!.action.toString(), false
                    )
                }
            }

            handleClearButton()
        }
    }

    /**
     * Acts only when the text is non-empty and parses as a double, roundOffDigits is set, and
     * dataType is "Decimal". For example, "abc" or an Integer control is left unchanged.
     */
    internal fun afterChangedValue(
        input: UnderlinedTextInput,
        properties: DapControlProperties,
        dataType: String?
    ) {
        if (input.text.toString().isNotEmpty() && properties.roundOffDigits.value != null && dataType == "Decimal" && input.text.toString().toDoubleOrNull() != null) {
            val text = input.text.toString()

            // Clearing the input before storing the rounded text means the rounded value reaches
            // the field only when onClearFocus runs and afterRoundOf is true.
            input.setText("")
            // roundOffDigits must be an integer string, because toInt() throws otherwise.
            roundOfDigit = AppUtils.stripDecimalZeros(
                AppUtils.roundToDecimals(
                    text.toDouble(),
                    properties.roundOffDigits.value.toString().toInt()
                )
            )
            afterRoundOf = true
        }
    }

    /**
     * Runs only for an enabled input. The icon and this holder's touch listener are attached
     * together, so onTouch runs only while the icon is shown.
     */
    private fun handleClearButton() {
        if (controlView?.isEnabled == true) {
            val editText = (controlView as? CustomTextInputLayout)?.editText
            if (editText != null) {
                if (clearButtonEnabled && editText.text.isNotEmpty()) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawable, null)
                    editText.setOnTouchListener(this)
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    editText.setOnTouchListener(null)
                    // With no icon shown, there is nothing pending for focus loss to commit.
                    afterChange = false
                }
            }
        }
    }

    /**
     * Registers the input and this holder in the fragment's maps under the control uid, so the
     * fragment can reach this row's input by uid.
     */
    private fun initEventViewMap() {
        val editText = (controlView as? CustomTextInputLayout)?.editText

        if (editText is UnderlinedTextInput) {
            (controlView as CustomTextInputLayout).editText?.let {
                cell?.control?.uid?.also { uId ->
                    (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.let {
                        it.viewsMap[uId] = editText
                        it.mapHolder[uId] = this@NumericViewHolder
                    }
                }
            }
        }
    }

    /**
     * Commits the current text to the fragment. It first restores any pending rounded value, then
     * applies the same leading-zero normalisation as bindView.
     */
    override fun onClearFocus() {
        val editText2 = (controlView as? CustomTextInputLayout)?.editText
        if (editText2 is UnderlinedTextInput) {
            if (afterRoundOf) {
                (controlView as CustomTextInputLayout).editText?.let {
                    it.setText(roundOfDigit)
                }
                afterRoundOf = false
            }
            var value = (controlView as CustomTextInputLayout).editText?.text.toString()
            value = value.trimStart('0')
            if (value.startsWith(".")) {
                value = "0$value"
            } else if (value.isEmpty() && (controlView as CustomTextInputLayout).editText?.text.toString().isNotEmpty()) {
                value = "0"
            }
            cell?.let {
                // The fragment receives a copy that holds the new value. The bound cell is also
                // updated in place, so a rebind shows the same value.
                val newControl = it.copy(value = it.value.copy(value = TextValue(value)))
                it.value.value = TextValue(value)

                (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.controlId = it.control.uid

                // For masked controls the fragment is told the field is unmasked, so the next bind
                // keeps the input visible.
                if (cell?.control?.properties?.mask != null && cell?.control?.properties?.mask!!.value) {
                    (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.getControlInformationOfUnMasking(
                        cell!!, true
                    )
                }
                (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.updateValue(newControl, true)
                (controlView as CustomTextInputLayout).editText!!.setSelection((controlView as CustomTextInputLayout).editText!!.text.length)
            }
            (controlView as CustomTextInputLayout).isErrorEnabled = false
        }
    }

    /**
     * A tap counts as a clear when it is released within mDrawableIntrinsicWidth of the view's
     * right edge. For example, with a width of 600 and an icon of 48, any x above 552 counts.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        if (motionEvent != null && motionEvent.action == MotionEvent.ACTION_UP) {
            val x = view?.width ?: 0
            if (motionEvent.x > x - mDrawableIntrinsicWidth) {
                if (!focusValue) {
                    view?.clearFocus()
                } else {
                    view?.requestFocus()
                }
                (view as? EditText)?.setText("")
                afterChange = false
                val layout = controlView as? CustomTextInputLayout
                if (layout != null) {
                    layout.editText?.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        null,
                        null
                    )
                    // Sends an empty value to the fragment and blanks the bound cell, the same way
                    // onClearFocus commits text.
                    cell?.let {
                        val newControl = it.copy(value = it.value.copy(value = TextValue("")))
                        it.value.value = ""
                        (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.controlId = it.control.uid

                        (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.updateValue(newControl, true)
                    }
                    layout.isErrorEnabled = false
                }
                // Consuming the event keeps the tap from moving the cursor. Taps outside the icon
                // return false so normal text handling continues.
                return true
            }
        }
        return false
    }

    /**
     * After the base update, every row is rebound so dependent controls show the new value.
     */
    override fun updateValue(it: DapCell.Control) {
        super.updateValue(it)
        formDataRecyclerAdapter.notifyDataSetChanged()
    }
}
