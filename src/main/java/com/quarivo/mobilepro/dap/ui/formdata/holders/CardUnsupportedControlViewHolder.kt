/*
 * Shows an unsupported control as a yellow, disabled text row in the summary card list.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.quarivo.mobilepro.dap.ui.summery.CardBaseViewHolder
import com.quarivo.mobilepro.dap.ui.summery.DapSummaryCardAdapter

class CardUnsupportedControlViewHolder(itemView: View, adapter: DapSummaryCardAdapter) : CardBaseViewHolder<String>(itemView, adapter) {
    init {
        itemView.setBackgroundColor(Color.YELLOW)
    }

    override fun bindView(item: String) {
        (itemView as TextView).let {
            it.text = item
            it.isEnabled = false
        }
    }
}
