/*
 * Fills an action item summary card with up to five single-line text rows and lets the user open
 * the item for editing. bindView clears the card's container and adds one TextView per shown
 * field. Each row's text comes from the fragment's view model by way of j. bindView then makes
 * this holder the click listener only when the item can be edited. onClick passes the stored cell
 * back to the fragment, and both methods reach the fragment through the adapter's weak reference.
 */
package com.quarivo.mobilepro.dap.ui.summery

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Html
import android.text.SpannedString
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.quarivo.mobilepro.R
import app.extensions.observeOnce as j
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ActionItemSummaryCardViewHolder(itemView: View, adapter: DapSummaryCardAdapter) :
    CardBaseViewHolder<DapCell.ActionItemCard>(itemView, adapter), View.OnClickListener, KoinComponent {

    private val context by inject<Context>()

    /**
     * toInt() truncates the scaled margin. For example, a density of 2.75 gives 11 px.
     */
    private val leftRightMargin = (context.resources.displayMetrics.density * 4).toInt()

    /**
     * Truncated the same way, so a density of 2.75 gives 5 px.
     */
    private val topBottomMargin = (context.resources.displayMetrics.density * 2).toInt()

    private var layoutToInsertSubviews: LinearLayout? = null

    var cell: DapCell.ActionItemCard? = null

    override fun bindView(item: DapCell.ActionItemCard) {
        this.cell = item

        this.layoutToInsertSubviews = itemView.findViewById(R.id.linearLayoutToInsertSubviews)

        // If bindView runs again on this holder, the rows from the earlier item would otherwise
        // stay, and the new rows would be added after them.
        this.layoutToInsertSubviews?.removeAllViews()

        // Only the first five fields are shown, the first one as a bold header.
        item.controlWithDataArray.forEachIndexed { index, controlWithDataHolder ->
            if (index <= 4) {
                val isHeaderView = (index == 0)
                val textView = TextView(context)

                textView.textSize =
                    if (isHeaderView) 13f else 11f
                textView.typeface =
                    if (isHeaderView) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                if (isHeaderView) {
                    textView.setTextColor(Color.BLACK)
                }
                textView.maxLines = 1
                textView.ellipsize = TextUtils.TruncateAt.END

                (adapter.getWeakFragment().get() as FormSummeryFragment?)?.let { fragment ->
                    fragment.formDataViewModel.getValueAsStringLiveData(controlWithDataHolder)?.j { html ->
                        if (html.isEmpty()) {
                            textView.text = ""
                        } else {
                            textView.text = SpannedString.valueOf(Html.fromHtml(html))
                        }
                    }
                }
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.setMargins(leftRightMargin, topBottomMargin, leftRightMargin, topBottomMargin)
                textView.layoutParams = layoutParams

                this.layoutToInsertSubviews?.addView(textView)
            }
        }

        // Cleared first so that a listener from an earlier binding does not remain when this item
        // may not be edited.
        this.layoutToInsertSubviews?.setOnClickListener(null)
        // A null or false flag leaves the card with no listener. The return exits bindView, which
        // has no steps after this block.
        item.canEditActionItem?.also { enable ->
            if (!enable) {
                return
            }

            this.layoutToInsertSubviews?.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        if (v == layoutToInsertSubviews) {
            timber.log.Timber.i("Action Item card pressed")
            cell?.also {
                ((this.adapter.getWeakFragment().get()) as FormSummeryFragment?)?.editActionItem(it)

            }
        }
    }
}
