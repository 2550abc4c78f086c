/*
 * Binds a barcode-scanner form control into a recycler row and can hide its value behind a masking
 * panel. bindView copies the cell's label, enabled and required flags, current value and
 * validation error onto the BarcodeScanner, and picks which of the scanner, masking panel and
 * masking label are visible. The holder registers itself as the scanner's listener. A scan writes
 * the barcode into the cell, asks the fragment to unmask masked controls, then passes a copy of
 * the cell to the fragment's updateValue. Fragment lookups go through the adapter's weak
 * reference.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.util.Log
import android.view.View
import android.widget.TextView
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.ui.components.BarcodeScanner
import app.extensions.colorText
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Qr code ViewHolder.
 * Take a look from ControlViewHolder class for most of the methods.
 **/
class QrCodeViewHolder(
    itemView: View, formDataRecyclerAdapter: FormDataRecyclerAdapter
) : ControlViewHolder(itemView, formDataRecyclerAdapter), BarcodeScanner.OnBarcodeScannedListener, KoinComponent {

    private val labels: DapTextResolver by inject()
    private lateinit var maskingControlLabel: TextView

    init {
        controlView = itemView.findViewById(R.id.barcodeScannerFormEntry)
        controlViewMaskingView = itemView.findViewById(R.id.lrayoutSelectMasking)
        maskingControlLabel = itemView.findViewById(R.id.tvMaskingInfo)
        masking_layout_helper_textview = itemView.findViewById(R.id.layoutHelperTextViewMasking)
        // Tapping the helper text shows the scanner and hides the masking views for this row, then
        // passes the bound cell to the fragment's unmasking call with true.
        masking_layout_helper_textview?.setOnClickListener {
            controlView?.visibility = View.VISIBLE
            controlViewMaskingView?.visibility = View.GONE
            maskingControlLabel.visibility = View.GONE
            val selectCell = cell
            if (selectCell != null) {
                val fragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
                fragment?.getControlInformationOfUnMasking(selectCell, true)
            }
        }
        // Re-fetches the same view as a BarcodeScanner to register this holder as its scan
        // listener; the cast throws if that view is not a BarcodeScanner.
        controlView = (itemView.findViewById<View>(R.id.barcodeScannerFormEntry) as BarcodeScanner).apply {
            listener = this@QrCodeViewHolder
        }
    }

    override fun bindView(item: DapCell.Control) {
        Log.v("TAGPosition", position.toString())
        this.cell = item
        initGuideNote(labels)

        if (cell!!.control.properties.iconContent?.value.isNullOrBlank().not()) {
            initStaticIcon()
        }
        val fragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
        val isUnMasked: Boolean = fragment?.getFiledIsUnmaskedOrNot(cell!!) ?: false
        // The value stays hidden only when all four hold: the record exists, the control is marked
        // masked, the action is not "Add", and the fragment has not reported this cell unmasked;
        // e.g. a record not yet created always shows the scanner.
        if (item.isRecordAlreadyCreated && item.control.properties.mask.value && item.action != "Add" && !isUnMasked) {
            controlView?.visibility = View.GONE
            controlViewMaskingView?.visibility = View.VISIBLE
            maskingControlLabel.visibility = View.VISIBLE
            if (item.properties.unmask) {
                masking_layout_helper_textview?.visibility = View.VISIBLE
            } else {
                masking_layout_helper_textview?.visibility = View.GONE
            }
        } else {
            controlView?.visibility = View.VISIBLE
            maskingControlLabel.visibility = View.GONE
            controlViewMaskingView?.visibility = View.GONE
        }
        (controlView as? BarcodeScanner)?.apply {
            requestCode = position
            fieldKey = item.control.uid
            Log.v("TAGControlId", item.control.uid)
            val fragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
            required = fragment?.viewModel?.hasActionItems!!
            val label = item.control.properties.run {
                // Deprecated controls get their resolved label coloured red; a null label value
                // leaves the label null in both branches.
                if (item.control.isDeprecated) label.value?.let {
                    labels.resolveText(it)?.colorText(
                        "#D32E17"
                    )
                }
                else label.value?.let { labels.resolveText(it) }
            }
            // Enabled controls keep their required marker, but a disabled control drops it once it
            // holds a non-empty value; e.g. disabled with value "ABC" gives setEnabledState(false,
            // false), while disabled and empty keeps the required flag.
            if (item.properties.enabled) {
                setEnabledState(true, item.properties.required)
            } else if (item.value.value != null && item.value.value != "") {
                setEnabledState(false, false)
            } else {
                setEnabledState(false, item.properties.required)
            }
            setLabel(label)
            // The masking panel shows the same label text as the scanner.
            maskingControlLabel.text = label
            setBoldBackground(item.properties.required)
            setValue(item.value.value as? String)

            inputLayout.isEnabled = item.properties.enabled

            // The error is looked up by control uid, repeater uid and position; a null result
            // hides the error.
            val error = formDataRecyclerAdapter.getValidationError(item.control.uid, item.repeaterUid, item.position)
            showError(error != null, error)
        }
    }

    override fun onBarcodeScanned(scanner: BarcodeScanner, barcode: String) {
        // A scan arriving before any cell is bound is ignored.
        val selectedCell = cell ?: return
        // The copy for the fragment carries the new barcode, and the bound cell's value object is
        // also overwritten in place.
        val control = selectedCell.copy(value = selectedCell.value.copy(value = barcode))
        selectedCell.value.value = barcode
        // A scan into a masked control triggers the fragment's unmasking call before the value
        // update.
        if (cell?.control?.properties?.mask?.value == true) {
            cell?.let { maskedCell ->
                val fragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
                fragment?.getControlInformationOfUnMasking(maskedCell, true)
            }
        }
        // updateValue receives the copy built above, not the bound cell itself.
        val fragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
        fragment?.updateValue(control, true)
    }
}
