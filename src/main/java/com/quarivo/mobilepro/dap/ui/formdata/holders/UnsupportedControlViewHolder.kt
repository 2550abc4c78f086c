/*
 * Shows the given string as a disabled row with a yellow background. bindView casts the root view
 * to TextView, so the layout root must be one.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter

class UnsupportedControlViewHolder(itemView: View, formDataRecyclerAdapter: FormDataRecyclerAdapter) : BaseViewHolder<String>(itemView, formDataRecyclerAdapter) {

    init {
        itemView.setBackgroundColor(Color.YELLOW)
    }

    override fun bindView(item: String) {
        (itemView as TextView).text = item
        itemView.isEnabled = false
    }
}
