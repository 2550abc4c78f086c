/*
 * Binds one single-select autocomplete form control to a filterable selector, and chooses between
 * the editable selector and a masked placeholder for records that already exist. bindView stores
 * the cell and sets the label, hint, font, error and editable state. It then subscribes this
 * holder to the options LiveData from getOptionsFor, scoped to the fragment's view lifecycle.
 * onChanged fills the selector's adapter when options for this control's uid arrive, restores the
 * selection and may start the fragment's auto-populate for the bound control. Typed text goes back
 * through OnTextChanged to the fragment's updateValue, and both the unmask link and edits to
 * masked controls are reported through getControlInformationOfUnMasking.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import app.core.AppContextHolder
import app.extensions.colorText
import com.google.gson.internal.LazilyParsedNumber as TextValue
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.model.Option
import com.quarivo.mobilepro.ui.components.SingleSelectFilterable
import com.quarivo.mobilepro.ui.components.UnderlinedTextInput
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Serves both as the selector's listener and as the observer of option lists, and keeps per-cell
 * state that bindView resets when the holder is bound to another cell.
 */
class SingleAutoCompleteViewHolder(itemView: View, formDataRecyclerAdapter: FormDataRecyclerAdapter) : ControlViewHolder(itemView, formDataRecyclerAdapter), SingleSelectFilterable.Listener, Observer<OptionsWithUid>, KoinComponent {

    private var selectedValues = arrayListOf<Option>()
    /**
     * Holds the current value's elements as strings and is rebuilt on every options emission; when
     * the value is a list, its first entry decides the selection shown.
     */
    private var stringsSelectedItems = arrayListOf<String>()
    private var subLabelTitleForMasking: TextView? = null
    /**
     * Limits auto-populate to one run per bound control; bindView clears it only when the holder
     * is bound to a different uid or position, so rebinding the same cell keeps it set.
     */
    var eventedFired: Boolean = false

    private lateinit var maskingControlLabel: TextView


    /**
     * Resolves label keys into display text, used for the guide note, the hint and the masked
     * label.
     */
    val labels: DapTextResolver by inject()

    init {
        controlView = itemView.findViewById(app.res2.ResourceIds.singleSelectFilterable)
        subLabelTitleForMasking = itemView.findViewById(app.res2.ResourceIds.subLabelTitleForMasking)
        controlViewMaskingView = itemView.findViewById(app.res2.ResourceIds.controlViewMaskingView)
        maskingControlLabel = itemView.findViewById(app.res2.ResourceIds.maskingControlLabel)
        masking_layout_helper_textview = itemView.findViewById(app.res2.ResourceIds.maskingLayoutHelperTextview)

        // Tapping the unmask link hides the placeholder views, shows the real selector and reports
        // the bound cell to the fragment with true.
        masking_layout_helper_textview?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                controlView?.setVisibility(View.VISIBLE)
                controlViewMaskingView?.setVisibility(View.GONE)
                subLabelTitleForMasking?.setVisibility(View.GONE)
                maskingControlLabel?.setVisibility(View.GONE)
                cell?.let {
                    val fragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
                    fragment?.getControlInformationOfUnMasking(it,  true)
                }
            }
        })

        // Looks up the selector again and registers this holder as its listener, so typed text
        // reaches OnTextChanged.
        controlView = itemView.findViewById<SingleSelectFilterable?>(app.res2.ResourceIds.singleSelectFilterable)?.apply {
            setSingleSelectFilterableListener(this@SingleAutoCompleteViewHolder)
        }
    }


    @Suppress("RemoveExplicitTypeArguments")
    override fun bindView(item: DapCell.Control) {
        // Reset the auto-populate guard only when the control or row changes: the same uid moved
        // from position 2 to position 3 resets it, while rebinding the identical cell keeps it.
        if (cell?.control?.uid != item.control.uid || cell?.position != item.position) eventedFired = false
        this.cell = item
        this.initGuideNote(labels)
        if(!cell!!.control.properties.iconContent?.value.isNullOrBlank()) {
            initStaticIcon()
        }
        val fragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
        var filedIsUnMaskedOrNot = false
        fragment?.let {
            filedIsUnMaskedOrNot = it.getFiledIsUnmaskedOrNot(cell!!)
        }
        // Masking needs all four conditions: the record exists, the control's mask flag is set,
        // the action isn't "Add" and the fragment doesn't report this cell as unmasked. New
        // records and Add actions always show the editable selector.
        if (item.isRecordAlreadyCreated && item.control.properties.mask.value && item.action != "Add" && !filedIsUnMaskedOrNot) {
            controlView?.setVisibility(View.GONE)
            controlViewMaskingView?.setVisibility(View.VISIBLE)
            subLabelTitleForMasking?.setVisibility(View.VISIBLE)
            maskingControlLabel?.setVisibility(View.VISIBLE)
            // The unmask link stays hidden only when unmask is explicitly false; a null or true
            // value shows it.
            if (item.properties.unmask == false) {
                masking_layout_helper_textview?.setVisibility(View.GONE)
            } else {
                masking_layout_helper_textview?.setVisibility(View.VISIBLE)
            }

        } else {
            controlViewMaskingView?.setVisibility(View.GONE)
            subLabelTitleForMasking?.setVisibility(View.GONE)
            maskingControlLabel?.setVisibility(View.GONE)
            controlView?.setVisibility(View.VISIBLE)
        }


        val item = cell
        if (item != null) {

            (controlView as? SingleSelectFilterable)?.let { singleSelectFilterable ->
                singleSelectFilterable.controlId = item.control.uid
                singleSelectFilterable.setSingleAutoCompleteFromDapModule(true)
                // Deprecated controls get their resolved label colored through colorText. A null
                // label gives a null title, which is still passed to the hint and the masked
                // label.
                val title = if (item.control.isDeprecated) item.control.properties.label.value?.let {
                    labels.resolveText(it)?.colorText("#D32E17")
                } else {
                    item.control.properties.label.value?.let {
                        labels.resolveText(it)
                    }
                }
                // The font is loaded from the app assets on every bind and applied to the inner
                // text input, together with the input type from fetchInputType.
                val font = Typeface.createFromAsset(AppContextHolder.instance.context?.assets, "fonts/gilroy-regular.otf")
                singleSelectFilterable.setItem(cell)
                singleSelectFilterable.setHint(title)
                maskingControlLabel.setText(title)
                singleSelectFilterable.setBoldBackground(item.properties.required)
                singleSelectFilterable.setEnabled(item.properties.enabled)
                singleSelectFilterable.findViewById<UnderlinedTextInput>(app.res2.ResourceIds.underlinedTextInput).apply {
                    this.setTypeface(font)
                    this.setInputType(fetchInputType(item.control))
                }

                // An empty value (null, "" or an empty list) shows whatever validation error the
                // adapter holds for this control, repeater and position. Any other value clears
                // the error and refreshes the sub label.
                if (item.value.value == null || item.value.value == "") {
                    val validationContextId = formDataRecyclerAdapter.getValidationError(item.control.uid, item.repeaterUid, item.position)
                    singleSelectFilterable.setErrorState(validationContextId != null, validationContextId)
                } else {
                    if (item.value.value is ArrayList<*>) {
                        val arrayList = item.value.value as ArrayList<*>
                        if (arrayList.size == 0) {
                            val validationContextId = formDataRecyclerAdapter.getValidationError(item.control.uid, item.repeaterUid, item.position)
                            singleSelectFilterable.setErrorState(validationContextId != null, validationContextId)
                        } else {
                            singleSelectFilterable.setErrorState(false, "")
                            initSublabelText(item.control.properties, item.isRecordAlreadyCreated, item.action.toString(), false)
                        }
                    } else {
                        singleSelectFilterable.setErrorState(false, "")
                        initSublabelText(item.control.properties, item.isRecordAlreadyCreated, item.action.toString(), false)
                    }
                }

                // A disabled control passes required to setEditable only when it has no value:
                // disabled and required with value "" gives setEditable(false, true), while value
                // "x" gives setEditable(false, false). Enabled controls always get
                // setEditable(true, false).
                if (!item.properties.enabled) {
                    item.value.value?.let {
                        if (item.value.value == null || item.value.value == "") {
                            singleSelectFilterable.setEditable(false, item.properties.required)
                        } else {
                            singleSelectFilterable.setEditable(false, false)
                        }

                    } ?: run {
                        singleSelectFilterable.setEditable(false, item.properties.required)
                    }
                } else {
                    singleSelectFilterable.setEditable(true, false)
                }

            }
            // Options are observed only when the fragment and its metadata exist. The metadata
            // value is cast to String and passed to getOptionsFor, and the results arrive in
            // onChanged.
            val fragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
            fragment?.let {
                fragment.metadata?.let { value ->
                    getOptionsFor(item, false, (value.value as String?)).observe(it.viewLifecycleOwner, this@SingleAutoCompleteViewHolder)
                }

            }
        }
    }

    /**
     * Returns null; this holder supplies its options by setting the adapter in onChanged instead.
     */
    override fun requestOptions(filterable: SingleSelectFilterable?): ArrayList<Option>? {
        return null
    }

    /**
     * Acts only when the text differs from the string form of the current value, so a value of 5
     * with text "5" does nothing. For the "Integer" data type the text is wrapped as TextValue;
     * otherwise it is stored as the plain string.
     */
    @Suppress("RemoveExplicitTypeArguments")
    override fun OnTextChanged(filterable: SingleSelectFilterable?, text: String?) {
        val property = cell
        if (property != null) {
            if (property.value.value?.toString() != text) {
                val value = text?.let {
                    if (property.value.valueDataType == "Integer") TextValue(it) else text
                }
                var dapField = property.value.copy(value = value)
                val newItem = property.copy(value = dapField)

                val pcCell = cell
                // The bound cell's value is also changed in place, so the next comparison in this
                // method already sees the new text.
                property.value.value = newItem.value.value
                // Any edit to a control with the mask flag is reported to the fragment as an
                // unmasking with true.
                if (pcCell?.control?.properties?.mask?.value == true) {
                    this.cell?.let {
                        val fragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
                        fragment?.getControlInformationOfUnMasking(it,  true)
                    }
                }
                // The fragment receives the copied cell carrying the new value, with true as the
                // second argument.
                val fragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
                fragment?.updateValue(newItem, true)

            }

        }
    }


    /**
     * Emissions whose uid doesn't match the bound control are ignored, and nothing happens when no
     * cell is bound or the fragment has no context.
     */
    override fun onChanged(value: OptionsWithUid) {
        val item = cell ?: return
        if (value.uid != item.control.uid) {
            return
        }
        val fragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
        fragment?.let {
            val context = fragment.context ?: return
            (controlView as? SingleSelectFilterable)?.let { singleSelectFilterable ->

                singleSelectFilterable.setAdapter(SingleSelectFilterable.OptionAdapter(context, app.res2.LayoutIds.singleSelectOptionItem, value.options))

                // Selects by the value's string form. For a list value that is the list's
                // toString, which the selection at the end of this method then replaces with the
                // first element.
                singleSelectFilterable.selectById(item.value.value?.toString())

            }
            val selectedIds = ArrayList<Option>(value.options.size)
            // Only Iterable values add entries here; scalar values leave the list empty.
            stringsSelectedItems = ArrayList<String>(value.options.size)
            if (item.value.value is Iterable<*>) {
                (item.value.value as Iterable<*>).forEach {
                    stringsSelectedItems.add(it.toString())
                }
            }
            selectedValues.clear()
            selectedIds.forEach { option ->
                stringsSelectedItems.forEach { ids ->
                    if (ids == option.id) {
                        selectedValues.add(option)
                    }
                }
            }
            // Auto-populate runs at most once per bound control, and only if the fragment has not already
            // marked this control. The mark is set before checkForAutoPopulate runs.
            if (!eventedFired) {
                var filedAutoPopulate = false
                fragment?.let {
                    filedAutoPopulate = fragment.getAutoPopulateControlIsOrNot(cell!!)
                }
                if (cell?.control?.properties?.autopopulate?.value == true && !filedAutoPopulate) {
                    this@SingleAutoCompleteViewHolder.cell?.let {
                        val fragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
                        fragment?.setAutoPopulateControl(it, true)
                    }
                    val fragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
                    fragment?.checkForAutoPopulate(cell!!)
                    // The guard is set only when auto-populate actually ran. If the autopopulate
                    // flag is off, it stays false and the check repeats on the next emission.
                    eventedFired = true
                }
            }

            // For list values the first element wins: ["b","c"] selects "b". Scalar values skip
            // this step and keep the selection made from their string form.
            if (stringsSelectedItems.size != 0) {
                (controlView as? SingleSelectFilterable)?.selectById(stringsSelectedItems[0])
            }
        }

    }
}
