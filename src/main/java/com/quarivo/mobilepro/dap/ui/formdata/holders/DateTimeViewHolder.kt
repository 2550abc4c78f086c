/*
 * Shows a date input row in a form whose value can be hidden behind a masking layout. The init
 * block finds the views and wires two listeners. Tapping the helper text reveals the control and
 * hands the bound cell to the fragment's unmasking routine. Picking a date truncates it to the
 * start of day, stores it in the cell and sends a copy to the fragment through updateValue.
 * bindView sets the label, the date, the error, the required styling and the enabled state. It
 * then asks the fragment whether the field is already unmasked, to choose between the masked
 * layout and the plain one. Both listeners read the cell field that bindView sets, so they do
 * nothing with the fragment until the first bind.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.view.View
import android.widget.TextView
import app.extensions.colorText as colored
import app.extensions.startOfDay
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.ui.components.DateControl
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Hold a Control view inside a form list.
 * Using DateControl as a input for dates.
 */
class DateTimeViewHolder(itemView: View, formDataRecyclerAdapter: FormDataRecyclerAdapter) : ControlViewHolder(itemView, formDataRecyclerAdapter), KoinComponent {
    private val labels by inject<DapTextResolver>()
    private lateinit var subLabelTitleForMasking: TextView
    private lateinit var maskingControlLabel: TextView
    private lateinit var iconForControl: TextView

    /**
     * The view lookups and listeners are set up once per holder and reused on every rebind.
     */
    init {
        controlViewMaskingView = itemView.findViewById(R.id.control_layout_masking_id)
        subLabelTitleForMasking = itemView.findViewById(R.id.date_item_title)
        maskingControlLabel = itemView.findViewById(R.id.masking_control_label)
        iconForControl = itemView.findViewById(R.id.icon1)
        masking_layout_helper_textview = itemView.findViewById(R.id.public_layout_helper_textview)
        // Tapping the helper reveals the masked control
        masking_layout_helper_textview?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                controlView?.visibility = View.VISIBLE
                controlViewMaskingView?.visibility = View.GONE
                subLabelTitleForMasking?.visibility = View.GONE
                maskingControlLabel?.visibility = View.GONE
                iconForControl?.visibility = View.VISIBLE
                // With no cell bound yet, the views still switch, but the fragment is not called.
                if (cell != null) {
                    val tmpFragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
                    if (tmpFragment != null) {
                        tmpFragment.getControlInformationOfUnMasking(cell!!, true)
                    }
                }
            }
        })
        controlView = itemView.findViewById(R.id.control_that_could_be_masked)
        (controlView as DateControl).setDateControlListener { controlText ->
            val dateTimeItem =  controlText.getDate()
            // A null date from the control stays null, which clears the value. Otherwise the
            // milliseconds become a Date truncated by startOfDay.
            val date = dateTimeItem?.let {
                val timeInMillisItem = dateTimeItem
                val timeInMillis = timeInMillisItem
                val dateItem = Date(timeInMillis)
                val date = dateItem
                date.startOfDay()
            }
            // The copy sent to the fragment and the bound cell both carry the new date, because
            // the next line also writes it into the cell itself.
            cell?.let { currentCell ->
                val cellNew = currentCell.copy(
                    value = currentCell.value.copy(value = date)
                )
                currentCell.value.value = date
                // START : Control Masking - (control whose value can be masked)
                val isMasked = cell?.control?.properties?.mask?.value
                // For a masked control, every edit calls the fragment's unmasking routine again
                // before updateValue runs.
                if (isMasked == true) {
                    cell?.let {
                        val tmpFragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
                        if (tmpFragment != null) {
                            tmpFragment.getControlInformationOfUnMasking(it, true)
                        }
                    }
                }
                // END : Control Masking - (control whose value can be masked)
                val formDataFragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
                formDataFragment?.updateValue(cellNew, true)
            }
        }
    }

    /**
     * Bind a control cell into this view elements.
     */
    override fun bindView(item: DapCell.Control) {
        // The cell is stored for the listeners created in init.
        cell = item
        initGuideNote(labels)
        val iconContent = cell!!.control.properties.iconContent?.value
        // The static icon is set up only when the icon content is non-null and not blank.
        if (iconContent != null) {
            if (iconContent?.isNotBlank()!!) {
                initStaticIcon()
            }
        }
        cell?.let { cell ->
            val controlDate = controlView as DateControl
            cell.control.properties.let { props ->
                val label = if (item.control.isDeprecated) props.label.value?.let { labels.resolveText(it) }?.colored("#D32E17") else props.label.value?.let { labels.resolveText(it) }
                controlDate.hint = label
                maskingControlLabel.text = label
                controlDate.setClearButtonEnabled(cell.properties.enabled)
                val date = cell.value.value as? Date
                controlDate.setDate(date?.time)
                // Any value other than null or "" clears the error and fills the sublabel. For
                // null or "", the validation error is looked up by control uid, repeater uid and
                // position; a null result hides the error.
                if (cell?.value?.value != null) {
                    if (cell?.value?.value != "") {
                        controlDate.showError(false, "")
                        initSublabelText(cell.control.properties, cell.isRecordAlreadyCreated, cell.action.toString(), false)
                    } else {
                        val validationError = formDataRecyclerAdapter.getValidationError(cell.control.uid, cell.repeaterUid, cell.position)
                        controlDate.showError(validationError != null, validationError)
                    }
                } else {
                    val validationError = formDataRecyclerAdapter.getValidationError(cell.control.uid, cell.repeaterUid, cell.position)
                    controlDate.showError(validationError != null, validationError)
                }
                if (cell.properties.required){
                    controlDate.setBoldBackground(true)
                }else{
                    controlDate.setBoldBackground(false)
                }
                controlView?.isEnabled = cell.properties.enabled
                // For a disabled control, the second argument to setInputEnabled is false when a
                // value is present and otherwise follows the required flag. An enabled control
                // always passes the required flag.
                if (!cell.properties.enabled) {
                    if (cell.value.value!= null && cell.value.value != "") {
                        controlDate.setInputEnabled(false, false)
                    }else {
                        controlDate.setInputEnabled(false, cell.properties.required)
                    }
                } else {
                    controlDate.setInputEnabled(true, cell.properties.required)
                }
            }
        }
        // Check Masking
        var isMaskingComplete = false
        // If the fragment is gone, isMaskingComplete stays false, so a masked record shows the
        // masking layout.
        val tmpFragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
        if (tmpFragment != null) {
            val cellnew = cell!!
            isMaskingComplete = tmpFragment.getFiledIsUnmaskedOrNot(cellnew)
        }
        // START : Control Masking - (control whose value can be masked)
        if (item.isRecordAlreadyCreated &&  item.control.properties.mask.value && (item.action != "Add") && (isMaskingComplete == false)) {
            if(controlView !=  null){
                controlView?.visibility = View.GONE
            }
            if(controlViewMaskingView !=  null){
                controlViewMaskingView?.visibility = View.VISIBLE
            }
            if(subLabelTitleForMasking !=  null){
                subLabelTitleForMasking?.visibility = View.VISIBLE
            }
            if(maskingControlLabel !=  null){
                maskingControlLabel?.visibility = View.VISIBLE
            }
            if(iconForControl !=  null){
                iconForControl?.visibility = View.GONE
            }

            // The helper text that reveals the value appears only when the cell's unmask property
            // is true.
            if (item.properties.unmask) {
                masking_layout_helper_textview?.visibility = View.VISIBLE
            } else {
                masking_layout_helper_textview?.visibility = View.GONE
            }
            initStaticIcon(true)
        } else {

            // Otherwise every view is reset to the normal layout on each bind, so a recycled
            // holder does not keep a previous item's masked state.
            if(controlViewMaskingView !=  null){
                controlViewMaskingView?.visibility = View.GONE
            }
            if(subLabelTitleForMasking !=  null){
                subLabelTitleForMasking?.visibility = View.GONE
            }
            if(maskingControlLabel !=  null){
                maskingControlLabel?.visibility = View.GONE
            }


            if(controlView !=  null){
                controlView?.visibility = View.VISIBLE
            }
            if(iconForControl !=  null){
                iconForControl?.visibility = View.VISIBLE
            }

        }
        // END : Control Masking - (control whose value can be masked)
    }

}
