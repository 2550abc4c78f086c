/*
 * Binds a dropdown form control to a SingleSelect view and keeps it in step with its options and
 * the user's choice. bindView picks between the masking placeholder and the real control, then
 * sets the hint, validation error and disabled style. It then observes an options LiveData, and
 * each emission for the bound uid arrives in onChanged. onChanged installs the options, restores
 * the stored selection and may start autopopulate once per bound control. OnTextChanged sends a
 * copied cell with the new value to the fragment. The fragment is reached through a weak
 * reference, and every step that needs it is skipped once it is gone.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.ui.components.SingleSelect
import app.extensions.colorText
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.quarivo.mobilepro.R
import com.google.gson.internal.LazilyParsedNumber as TextValue

class DropdownViewHolder(itemView: View, formDataRecyclerAdapter: FormDataRecyclerAdapter) :
    ControlViewHolder(itemView, formDataRecyclerAdapter),
    SingleSelect.SingleSelectListener,
    Observer<OptionsWithUid>,
    KoinComponent {
    /**
     * Set once autopopulate has been triggered for the bound control, so later option emissions
     * don't trigger it again. Binding another control or repeater record resets it.
     */
    var eventedFired: Boolean = false

    override fun bindView(item: DapCell.Control) {
        // Any change of control uid or repeater position counts as a new binding. For example, the
        // same control in record 0 and then record 1 clears the flag, so autopopulate can run
        // again.
        if (cell?.control?.uid != item.control.uid || cell?.position != item.position) eventedFired = false
        this.cell = item
        initGuideNote(labels)

        val formDataFragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
        if (cell!!.control.properties.iconContent?.value?.isNotBlank() == true) {
            initStaticIcon()
        }

        // With no fragment this falls back to false, so a masked saved record keeps its
        // placeholder.
        val isNotMasked = formDataFragment?.getFiledIsUnmaskedOrNot(cell!!) ?: false

        // Saved records with a masked control show the masking placeholder until unmasked
        if (
            item.isRecordAlreadyCreated &&
            item.control.properties.mask.value &&
            item.action != "Add" &&
            !isNotMasked
        ) {
            // The real control is hidden and the placeholder, its sub-label and its label are
            // shown instead.
            controlView?.visibility = View.GONE
            controlViewMaskingView?.visibility = View.VISIBLE
            subLabelTitleForMasking?.visibility = View.VISIBLE
            maskingControlLabel.visibility = View.VISIBLE

            // The helper text that reveals the control is shown only when the control allows
            // unmasking.
            if (!item.properties.unmask) {
                masking_layout_helper_textview?.visibility = View.GONE
            } else {
                masking_layout_helper_textview?.visibility = View.VISIBLE
            }
        } else {
            controlViewMaskingView?.visibility = View.GONE
            maskingControlLabel?.visibility = View.GONE
            subLabelTitleForMasking?.visibility = View.GONE
            controlView?.visibility = View.VISIBLE
        }

        cell?.let { item ->
            (controlView as? SingleSelect)?.let { select ->
                select.dismissPopup()
                select.controlUid = item.control.uid

                // A deprecated control's label is coloured with a fixed hex colour. A missing or
                // unresolved label leaves the hint null.
                val hint = if (cell!!.control.isDeprecated) {
                    cell!!.control.properties.label.value?.let {
                        val text = labels.resolveText(it)
                        if (text != null) {
                            text.colorText("#D32E17")
                        } else {
                            null
                        }
                    }
                } else {
                    cell!!.control.properties.label.value?.let {
                        labels.resolveText(it)
                    }
                }
                select.hint = hint
                // The placeholder repeats the hint, so a masked row still names its control.
                maskingControlLabel.text = hint

                select.setBoldBackground(item.properties.required)
                select.isEnabled = item.properties.enabled

                // update validation state
                if (item.value.value != null && item.value.value != "") {
                    // A non-list value that is neither null nor "" counts as filled, so any error
                    // is cleared.
                    if (item.value.value !is ArrayList<*>) {
                        select.setErrorState(false, "")
                        initSublabelText(
                            item.control.properties,
                            item.isRecordAlreadyCreated,
                            item.action.toString(),
                            false
                        )
                    } else {
                        val valueArrayList = item.value.value as ArrayList<*>

                        // An empty list counts as no value. For example, [] falls through to the
                        // adapter's validation lookup, the same as null.
                        if (valueArrayList.size == 0) {
                            val errorState = formDataRecyclerAdapter.getValidationError(
                                item.control.uid,
                                item.repeaterUid,
                                item.position
                            )
                            select.setErrorState(
                                errorState != null,
                                errorState
                            )
                        } else {
                            select.setErrorState(false, "")
                            initSublabelText(
                                item.control.properties,
                                item.isRecordAlreadyCreated,
                                item.action.toString(),
                                false
                            )
                        }
                    }
                } else {
                    // A null or "" value shows whatever error the adapter holds for this uid,
                    // repeater and position. If it holds none, the error state is off.
                    val errorState = formDataRecyclerAdapter.getValidationError(item.control.uid, item.repeaterUid, item.position)
                    select.setErrorState(errorState != null, errorState)
                }

                // A disabled control passes the required flag only when it has no value. A
                // disabled control with a value is styled as not required.
                if (!item.properties.enabled) {
                    if (item.value.value != null && item.value.value != "") {
                        select.setDisabledStyle(false, false)
                    } else {
                        select.setDisabledStyle(false, item.properties.required)
                    }
                } else {
                    select.setDisabledStyle(true, item.properties.required)
                }
            }

            // If the fragment is gone, the method returns here and no options are observed.
            val f = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment? ?: return
            f.metadata?.let { metadata ->
                val key = metadata.value as String?
                getOptionsFor(cell!!, false, key).observe(f.viewLifecycleOwner, this)
            }
        }
    }

    val labels: DapTextResolver by inject()
    private var subLabelTitleForMasking: TextView? = null
    /**
     * Assigned in init before any bind, so later reads need no null check.
     */
    private lateinit var maskingControlLabel: TextView

    init {
        controlView = itemView.findViewById(R.id.control_value)
        subLabelTitleForMasking = itemView.findViewById(R.id.subLabelTitle)
        controlViewMaskingView = itemView.findViewById(R.id.masking_dropdown_layout)
        maskingControlLabel = itemView.findViewById(R.id.masking_dropdown_textview)
        masking_layout_helper_textview = itemView.findViewById(R.id.masking_config_information)
        // Tapping the helper text shows the real control right away. It also passes the cell to
        // the fragment with true.
        masking_layout_helper_textview?.setOnClickListener {
            controlView?.visibility = View.VISIBLE
            controlViewMaskingView?.visibility = View.GONE
            subLabelTitleForMasking?.visibility = View.GONE
            maskingControlLabel.visibility = View.GONE
            cell?.let {
                (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)
                    ?.getControlInformationOfUnMasking(it, true)
            }
        }
        // controlView is looked up again, this time as a SingleSelect. That lets this holder
        // register for its text changes.
        controlView = itemView.findViewById<SingleSelect?>(R.id.control_value)?.also {
            it.setSingleSelectListener(this)
        }
    }

    override fun OnTextChanged(select: SingleSelect?, s: String?) {
        cell?.let {
            // Values are compared by their string form. For example, a stored 5 and an incoming
            // "5" match, so no update is sent.
            if (it.value.value?.toString() != s) {
                val value = s?.let { value ->
                    if (it.value.valueDataType == "Integer" && value != null) {
                        TextValue(value)
                    } else {
                        value
                    }
                }

                // Only the copy goes to the fragment: the bound cell may be bound to another holder too,
                // and keeping its old value lets the list see the change and rebind the row that shows it.
                val control = it.copy(value = it.value.copy(value = value))

                cell?.let { cell ->
                    val isMaskingEnabled = cell.control.properties.mask.value
                    // Editing a masked control also passes the cell to the fragment with true.
                    if (isMaskingEnabled) {
                        (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)
                            ?.getControlInformationOfUnMasking(cell, true)
                    }
                }

                (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.updateValue(control, true)
            }
        }
    }

    override fun onChanged(value: OptionsWithUid) {
        // Emissions for any uid other than the bound control's are ignored.
        if (value.uid != cell?.control?.uid) return

        (
            formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
            )?.viewModel?.formMetaDataLookups
        (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.context?.let { context ->
            (controlView as? SingleSelect)?.let { select ->
                select.adapter =
                    SingleSelect.SingleSelectAdapter(context, R.layout.single_select_layout, value.options)
                // The stored selection is applied again after the adapter is replaced.
                select.setValue(cell?.value?.value?.toString())

                // If the fragment is gone, this is false and only eventedFired can block
                // autopopulate.
                val isAutoPopulateControl =
                    (formDataRecyclerAdapter.weakFragment?.get() as FormDataFragment?)?.getAutoPopulateControlIsOrNot(
                        cell!!
                    ) ?: false

                // Autopopulate runs at most once per bound control and is skipped if the fragment already
                // marks this control. The mark is set before checkForAutoPopulate runs.
                if (!eventedFired && !isAutoPopulateControl) {
                    cell?.control?.properties?.autopopulate?.let { autopop ->
                        if (autopop.value == true) {
                            cell?.let {
                                (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.setAutoPopulateControl(
                                    it,
                                    true
                                )
                            }
                            (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.checkForAutoPopulate(
                                cell!!
                            )
                            // The flag is set only when autopopulate really ran. A control without
                            // autopopulate is checked again on every emission.
                            eventedFired = true
                        }
                    }
                }
            }
        }
    }
}
