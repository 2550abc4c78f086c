/*
 * Base for form control holders: subclasses store the bound cell and call the icon and guide-note
 * helpers, which act only for certain fragment model names and only once the cell is set. Static
 * icons are drawn for the "primary" and "filter" models, guide notes and sublabels only for
 * "primary".
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.view.View
import android.widget.TextView
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.entities.metadata.ChangeableProperties
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter

@Suppress("unused")
abstract class ControlViewHolder(itemView: View, formDataRecyclerAdapter: FormDataRecyclerAdapter) :
    BaseViewHolder<DapCell.Control>(itemView, formDataRecyclerAdapter) {

    protected var controlView: View? = null
    protected var controlViewMaskingView: View? = null
    /**
     * Must be set by the subclass before the helpers below run; while it is null they do nothing.
     */
    protected var cell: DapCell.Control? = null

    protected var segmented_group_title_masking: TextView? = null
    protected var masking_layout_helper_textview: View? = null

    /**
     * Hook for refreshing a bound control from a changed cell; the default ignores it.
     */
    open fun updateValue(it: DapCell.Control) {}

    open fun onClearFocus() {}

    fun initStaticIcon(isAlternate: Boolean = false) {
        if (formDataRecyclerAdapter.weakFragment.get()?.mModelName != "primary"
            && formDataRecyclerAdapter.weakFragment.get()?.mModelName != "filter")
            return

        cell?.let {

            initStaticIcon(it.control.properties, it.properties, isAlternate)
        }
    }

    /**
     * Same as above but with explicitly passed changeable properties instead of the cell's own.
     */
    fun initStaticIcon(properties: ChangeableProperties, isAlternate: Boolean) {
        if (formDataRecyclerAdapter.weakFragment.get()?.mModelName != "primary"
            && formDataRecyclerAdapter.weakFragment.get()?.mModelName != "filter")
            return

        cell?.let {
            initStaticIcon(it.control.properties, properties, isAlternate)
        }
    }

    fun initGuideNote(labels: DapTextResolver) {
        if (formDataRecyclerAdapter.weakFragment.get()?.mModelName != "primary") return
        cell?.let {
            initGuideNote(it.control.properties, labels)
            // A validation error found for this control, repeater and position hides the sublabel
            // text.
            val validationError = formDataRecyclerAdapter.getValidationError(it.control.uid, it.repeaterUid, it.position)
            initSublabelText(it.control.properties, it.isRecordAlreadyCreated, it.action.toString(), validationError != null)
        }
    }

    override fun unbindView() {
    }
}
