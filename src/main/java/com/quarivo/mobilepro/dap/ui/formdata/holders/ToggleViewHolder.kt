/*
 * Binds a form row that shows a Boolean value as a switch and writes changes back to the hosting
 * fragment. bindView stores the cell that the unmask click listener and OnSwitchChanged read
 * later, so their fragment calls are skipped until a cell is bound. For a created record whose
 * control is masked and not yet unmasked, the switch is hidden behind a masking view, and tapping
 * the helper text reveals it. The switch state moves as the strings "1" and "0".
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.view.View
import android.widget.TextView
import app.extensions.colorText
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.ui.components.SwitchComponent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ToggleViewHolder(itemView: View, formDataRecyclerAdapter: FormDataRecyclerAdapter) : ControlViewHolder(itemView, formDataRecyclerAdapter),
    SwitchComponent.SwitchChangeListener, KoinComponent {
    val labels: DapTextResolver by inject()
    /**
     * Each use of this view is null-safe. The masking label below is instead assumed to be present
     * in the layout.
     */
    private var subLabelTitleForMasking: TextView? = null
    private lateinit var maskingControlLabel: TextView

    init {
        controlView = itemView?.findViewById(R.id.control)
        subLabelTitleForMasking = itemView?.findViewById(R.id.subLabelTitleForMasking)
        maskingControlLabel = itemView.findViewById(R.id.maskingControlLabel)
        controlViewMaskingView = itemView?.findViewById(R.id.controlViewMaskingView)
        masking_layout_helper_textview = itemView?.findViewById(R.id.masking_layout_helper_textview)
        // One tap shows the real switch and hides every masking view, then hands the bound cell to
        // the fragment. If no cell is bound yet, the fragment is not called.
        masking_layout_helper_textview?.setOnClickListener {
            controlView?.visibility = View.VISIBLE
            controlViewMaskingView?.visibility = View.GONE
            subLabelTitleForMasking?.visibility = View.GONE
            maskingControlLabel.visibility = View.GONE
            cell?.let {
                formDataRecyclerAdapter.weakFragment.get()?.getControlInformationOfUnMasking(it, true)
            }
        }
        // The control is looked up again as a SwitchComponent so this holder can register for its
        // toggle events.
        controlView = (itemView?.findViewById<SwitchComponent>(R.id.control))?.apply {
            setSwitchControlListener(this@ToggleViewHolder)
        }
    }

    override fun bindView(item: DapCell.Control) {
        this.cell = item
        initGuideNote(labels)
        if (cell!!.control.properties.iconContent?.value.isNullOrBlank().not()) {
            initStaticIcon()
        }
        // This falls back to false when the fragment is gone, which keeps a masked value hidden.
        val isunmaskeOrNot = (formDataRecyclerAdapter.weakFragment.get()?.getFiledIsUnmaskedOrNot(cell!!)) ?: false
        // Masked values of existing records stay hidden until the user unmasks them
        if (item.isRecordAlreadyCreated && item.control.properties.mask.value == true && item.action != "Add" && !isunmaskeOrNot) {
            // For example, a created record with mask true, action "Edit" and no unmask takes this
            // branch. Action "Add" always shows the switch.
            controlView?.visibility = View.GONE
            controlViewMaskingView?.visibility = View.VISIBLE
            subLabelTitleForMasking?.visibility = View.VISIBLE
            maskingControlLabel.visibility = View.VISIBLE
            // The unmask link appears only when the cell allows unmasking.
            if (!item.properties.unmask) {
                masking_layout_helper_textview?.visibility = View.GONE
            } else {
                masking_layout_helper_textview?.visibility = View.VISIBLE
            }
        } else {
            // Both branches set every masking view's visibility because a recycled holder may
            // still carry the previous row's state.
            controlViewMaskingView?.visibility = View.GONE
            subLabelTitleForMasking?.visibility = View.GONE
            maskingControlLabel.visibility = View.GONE
            controlView?.visibility = View.VISIBLE
        }
        cell?.let { cell ->
            (controlView as? SwitchComponent)?.apply {
                // True maps to "1", and false or null maps to "0". These are the same strings that
                // OnSwitchChanged reads back.
                switchText = if (cell.value.value == true) "1" else "0"
                setToggleFromDapModule(true)
                val properties = cell.control.properties

                // A deprecated control's resolved label is colored with a fixed hex color. A null
                // label leaves the title empty.
                val label = if (item.control.isDeprecated) {
                    properties.label?.value?.let {
                        labels.resolveText(it)?.colorText("#D32E17")
                    }
                } else {
                    properties.label?.value?.let {
                        labels.resolveText(it)
                    }
                }
                setRequired(cell.control.properties.required.value)
                setControlTitle(label ?: "")

                // The masking label mirrors the title, so a masked row still names its field.
                maskingControlLabel?.text = label
                val subLabel = properties.subLabel?.value?.let { labels.resolveText(it) } ?: ""
                setControlSubLabel(subLabel)
                s.isClickable = cell.properties.enabled
                val errorMessage = formDataRecyclerAdapter.getValidationError(item.control.uid, item.repeaterUid, item.position)
                if (errorMessage != null) {
                    // The text is cleared as well as hidden, so a recycled row never shows a stale
                    // error.
                    setIserrorMessageVisible(true)
                    setErrorMessage(errorMessage)
                } else {
                    setIserrorMessageVisible(false)
                    setErrorMessage("")
                }
                refreshView()
            }
        }
    }

    override fun OnSwitchChanged(component: SwitchComponent?) {
        // Only the exact text "1" counts as on. A null component or any other text gives false.
        val theirValue = component?.switchText == "1"
        val cell = cell
        if (cell != null) {
            // The fragment receives an updated copy, and the next line also sets the held cell's
            // value so later reads from this holder match.
            val update = cell.copy(value = cell.value.copy(value = theirValue))
            cell.value.value = theirValue
            formDataRecyclerAdapter.weakFragment.get()?.updateValue(update, true)
        }
    }

}
