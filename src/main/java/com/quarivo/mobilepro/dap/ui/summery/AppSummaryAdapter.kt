/*
 * Feeds a summary RecyclerView from one mixed list in which each item's class picks its row.
 * getItemViewType maps the item to a layout id, onCreateViewHolder inflates that layout into the
 * matching holder, and onBindViewHolder casts the item back for that holder. Items that are
 * neither a FormSummeryWrapper nor a DapCellCardWrapper get the actions card.
 */
package com.quarivo.mobilepro.dap.ui.summery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutIds
import com.quarivo.mobilepro.dap.store.entities.metadata.AppSummeryActions
import com.quarivo.mobilepro.dap.store.entities.metadata.DapCellCardWrapper
import com.quarivo.mobilepro.dap.store.entities.metadata.FormSummeryWrapper
import java.lang.ref.WeakReference

/**
 * The passed MutableList is kept by reference, so setSummeryItemList also clears and refills the
 * caller's list object.
 */
class   AppSummaryAdapter(
    private val list: MutableList<Any>,
    private val onItemClick: (View) -> Unit,
    val weakFragment: WeakReference<FormSummeryFragment>
) : RecyclerView.Adapter<BaseSummeryViewHolder>() {

    override fun onBindViewHolder(holder: BaseSummeryViewHolder, position: Int) {
        val item = list[position]
        when (holder) {
            is SummeryViewHolder -> {
                // The cast holds because getType gives this holder's layout only to
                // FormSummeryWrapper items; the row click listener is set again on every bind.
                holder.generateView(item as FormSummeryWrapper)
                holder.itemView.setOnClickListener { onItemClick(holder.itemView) }
            }
            is ActionsCardViewHolder -> holder.bindViews(item as? AppSummeryActions)
            is SummeryRecycleCardViewHolder -> holder.bindViews(item as DapCellCardWrapper)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseSummeryViewHolder {
        val inflator = LayoutInflater.from(parent.context)
        return when (viewType) {
            LayoutIds.summeryItem -> SummeryViewHolder(
                inflator.inflate(
                    LayoutIds.summeryItem,
                    parent,
                    false
                )
            )
            LayoutIds.summeryRecycleCard -> SummeryRecycleCardViewHolder(
                inflator.inflate(
                    LayoutIds.summeryRecycleCard,
                    parent,
                    false
                ), weakFragment
            )
            else -> {
                ActionsCardViewHolder(inflator.inflate(LayoutIds.actionsCard, parent, false), onItemClick)
            }
        }
    }

    /**
     * For example, a String item maps to LayoutIds.actionsCard, creates an ActionsCardViewHolder
     * and binds with null.
     */
    private fun getType(item: Any): Int {
        return when (item) {
            is FormSummeryWrapper -> LayoutIds.summeryItem
            is DapCellCardWrapper -> LayoutIds.summeryRecycleCard
            else -> LayoutIds.actionsCard
        }
    }

    override fun getItemCount() = list.size

    override fun getItemViewType(position: Int) =
        getType(list[position])

    fun setSummeryItemList(list: List<Any>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }
}
