package com.quarivo.mobilepro.dap.ui.summery

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the record summary rows (summary lines, actions card, section cards). The click
 * callback is the one the adapter hands to rows that report clicks.
 */
abstract class BaseSummeryViewHolder(
    itemView: View,
    val onItemClickCallback: ((View) -> Unit)? = null
) : RecyclerView.ViewHolder(itemView)
