/*
 * Binds a repeater section header view and acts as that view's delegate for its buttons. The title
 * is resolved, then coloured red when deprecated or grey otherwise. The add-record button shows
 * only if the cell allows adding and the fragment's view model check for the section uid returns
 * true. Button presses use the last bound cell and reach the fragment through the adapter's weak
 * reference. The separator depends on the position given by setSectionPosition, which must be set
 * before binding to take effect.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.view.View

import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.ui.components.dap.RepeaterHeader

import delegates.RepeaterHeaderDelegate
import app.extensions.colorText

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class RepeaterHeaderViewHolder(
    itemView: View,
    formDataRecyclerAdapter: FormDataRecyclerAdapter
) : BaseViewHolder<DapCell.RepeaterHeader>(itemView, formDataRecyclerAdapter),
    RepeaterHeaderDelegate,
    KoinComponent {

    private val labels: DapTextResolver by inject()

    private var cell: DapCell.RepeaterHeader? = null
    /**
     * With the default of 0, the separator stays hidden until a position above zero is set.
     */
    private var sectionPosition = 0

    override fun bindView(item: DapCell.RepeaterHeader) {
        cell = item
        (itemView as RepeaterHeader).apply {
            // check if title is deprecated
            val title: CharSequence? = if (item.isDeprecated) {
                // A null title value or a null resolved text yields a null title, which is shown
                // as an empty label.
                item.section.properties.title.value?.let { string ->
                    labels.resolveText(string)?.let { colorText(it, "#D32E17") }
                }
            } else {
                item.section.properties.title.value?.let { string ->
                    labels.resolveText(string)?.let { colorText(it, "#FF4D575E") }
                }
            }
            setLabel(title ?: "")
            // This is false whenever the fragment is gone, the section uid is null, or the
            // repetition check does not return true.
            setVisibleAddRecord(
                if (item.canAddRecords) {
                        (cell?.section?.uid != null) &&
                          ((formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.viewModel?.checkMaxRepitionsForRepeater(cell?.section?.uid!!) == true)
                } else false
            )
            setCollapsed(item.isCollapsed)
            // The holder is set as delegate on every bind, so a recycled view reports presses
            // against its current cell.
            setDelegate(this@RepeaterHeaderViewHolder)
            showHideSectionSeparator(this)
        }
    }

    private fun showHideSectionSeparator(header: RepeaterHeader) {
        // Only sections after the first, with a position above 0, draw a separator.
        if (this@RepeaterHeaderViewHolder.sectionPosition > 0) {
            header.setSeparatorVisibility(View.VISIBLE)
        } else {
            header.setSeparatorVisibility(View.GONE)
        }
    }

    override fun addRecordButtonPressed(view: View) {
        // Nothing happens when no cell is bound or the section has no uid.
        cell?.section?.uid?.apply {
            (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.addRecordToRepeater(
                this
            )
        }
    }

    override fun expandCollapseButtonPressed(view: View) {
        // This requests the opposite of the collapsed flag from the last bind. The view shows the
        // new state only when it is rebound.
        cell?.apply {
            (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.setCollapsedRepeaterHeader(
                this.section.uid,
                !this.isCollapsed
            )
        }
    }

    fun setSectionPosition(sectionPosition: Int) {
        this.sectionPosition = sectionPosition
    }


}
