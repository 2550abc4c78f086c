/*
 * Binds one titled card section whose cells scroll in a horizontal RecyclerView. The constructor
 * looks up the title and list views once. For each wrapper, bindViews builds a fresh
 * DapSummaryCardAdapter, loads its cells, styles the title and attaches the adapter. The fragment
 * is held only through a WeakReference, which is passed to each new adapter and does not keep the
 * fragment alive.
 */
package com.quarivo.mobilepro.dap.ui.summery;

import kotlin.jvm.internal.Intrinsics;

import app.core.AppContextHolder;

import app.res2.ResourceIds;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.dap.store.entities.metadata.DapCellCardWrapper;

import java.lang.ref.WeakReference;
import java.util.List;

public final class SummeryRecycleCardViewHolder extends BaseSummeryViewHolder {
    private final RecyclerView rvHorizontalView;
    private final TextView tvTitle;
    private final WeakReference<FormSummeryFragment> weakFragment;

    public SummeryRecycleCardViewHolder(View viewItem, WeakReference<FormSummeryFragment> weakFragment) {
        super(viewItem, null);
        Intrinsics.checkNotNullParameter(viewItem, "viewItem");
        Intrinsics.checkNotNullParameter(weakFragment, "weakFragment");
        this.weakFragment = weakFragment;
        View view = viewItem.findViewById(ResourceIds.rvHorizontalView);
        // A view that is missing, or is of another type, leaves the field null, and bindViews then
        // skips the steps that need it.
        this.rvHorizontalView = view instanceof RecyclerView ? (RecyclerView) view : null;
        View view2 = viewItem.findViewById(ResourceIds.tvTitle);
        this.tvTitle = view2 instanceof TextView ? (TextView) view2 : null;
    }

    public final WeakReference<FormSummeryFragment> getWeakFragment() {
        return this.weakFragment;
    }

    public final void bindViews(DapCellCardWrapper dapCellCardWrapper) {
        Intrinsics.checkNotNullParameter(dapCellCardWrapper, "dapCellCardWrapper");
        Context context = AppContextHolder.getInstance().getContext();
        Typeface typeface = Typeface.createFromAsset(
                context != null ? context.getAssets() : null,
                "fonts/gilroy-regular.otf");
        List list = dapCellCardWrapper.getDapCells();
        // A new adapter per bind means cells from an earlier wrapper never mix with the new ones;
        // the list is copied in before the adapter is attached.
        DapSummaryCardAdapter adapter = new DapSummaryCardAdapter(this.weakFragment);
        adapter.getDataHolder().addAll(list);
        TextView textView = this.tvTitle;
        if (textView != null) {
            textView.setText(dapCellCardWrapper.getCardName());
        }
        TextView textView2 = this.tvTitle;
        if (textView2 != null) {
            textView2.setTypeface(typeface);
        }
        RecyclerView recyclerView = this.rvHorizontalView;
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }
}
