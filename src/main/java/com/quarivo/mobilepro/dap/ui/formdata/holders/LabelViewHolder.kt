/*
 * Binds a label-style form cell into a SummaryBinding row. It stores the cell, sets up the guide
 * note and an optional static icon, then fills the title and subtitle with resolved text and
 * applies a font loaded from the app assets.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.graphics.Typeface
import android.widget.TextView
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import app.core.AppContextHolder
import app.ui.bindings.SummaryBinding
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class LabelViewHolder(
    val itemViewBinding: SummaryBinding,
    formDataRecyclerAdapter: FormDataRecyclerAdapter
) : ControlViewHolder(itemViewBinding.root, formDataRecyclerAdapter), KoinComponent {

    lateinit var dapLabelControlLayoutBinding: SummaryBinding

    private val labelProvider by inject<DapTextResolver>()

    override fun bindView(item: DapCell.Control) {
        cell = item

        initGuideNote(labelProvider)
        // The static icon is added only when iconContent has a value that is not blank, so null,
        // empty or whitespace-only content leaves it out.
        if (cell?.control?.properties?.iconContent?.value != null && cell?.control?.properties?.iconContent?.value.isNullOrBlank() == false) {
            initStaticIcon()
        }

        val label: TextView = itemViewBinding.titleText
        val subLabel: TextView = itemViewBinding.subtitleText

        val textResolver by inject<DapTextResolver>()


        val context = AppContextHolder.instance.context

        val robotoFont =
            Typeface.createFromAsset(context?.assets, "fonts/gilroy-regular.otf")

        cell?.let {
            // A null label or subLabel value sets that text view to null instead of resolving
            // anything.
            label.text = it.control.properties.label.value?.let { textResolver.resolveText(it) }
            label.typeface = robotoFont
            subLabel.text =
                it.control.properties.subLabel.value?.let { textResolver.resolveText(it) }
        }
    }
}
