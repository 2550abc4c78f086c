/*
 * Card row for one action item in the form-data list. bindView stores the cell. onClick sends a
 * tap on the delete button or on the card body to the owning fragment, which it reaches through
 * the adapter's weak reference. Both actions need a bound cell and a fragment that is still alive;
 * otherwise the tap does nothing. The holder's Context comes from a Lazy delegate, which is read
 * on the first getContext call.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import databinding.WellnessListFragment;

import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment;
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter;
import com.quarivo.mobilepro.ui.components.dap.SwipeRevealLayout;

import logging.Logger;

/**
 *  A view holder for the ActionItem card view
 *
 * @property itemViewBinding the application's view binding for the action item card view
 */
public final class ActionItemCardViewHolder extends BaseViewHolder<DapCell.ActionItemCard> implements View.OnClickListener, KoinComponent {
    /**
     * getContext casts whatever this delegate yields, so the delegate must produce a Context.
     */
    private Lazy contextDelegate;

    private final Context getContext() {
        return (Context) contextDelegate.getValue();
    }

    private WellnessListFragment itemViewBinding;
    private DapCell.ActionItemCard cell;
    private int leftRightMargin;
    private int topBottomMargin;

    private ImageButton deleteButton;
    private LinearLayout layoutToInsertSubviews;

    /**
     * function to initialize recycler view item
     */
    public ActionItemCardViewHolder(WellnessListFragment wellnessListFragment, FormDataRecyclerAdapter formDataRecyclerAdapter) {
        super(null, null);

        Intrinsics.checkNotNullParameter(wellnessListFragment, "itemViewBinding");
        Intrinsics.checkNotNullParameter(formDataRecyclerAdapter, "formDataRecyclerAdapter");
        throw null;
    }

    /**
     * Calls close(true) whatever hasFocus says, unlike bindFocusListener, which closes only when
     * focus is lost.
     */
    private static final void initFocusListener(SwipeRevealLayout swipeRevealLayout, boolean hasFocus) {
        swipeRevealLayout.close(true);
    }

    /**
     * Empty text is set as an empty string and skips HTML parsing; any other text is parsed with
     * Html.fromHtml and set through SpannedString.valueOf. Unit.INSTANCE is returned to fit a
     * Kotlin function type that returns Unit.
     */
    private static final Unit setHtmlText(TextView textView, String text) {
        Intrinsics.checkNotNullParameter(text, "it");

        if (text.length() == 0) {
            textView.setText("");
        } else {
            Spanned spanned = Html.fromHtml(text);
            Intrinsics.checkNotNullExpressionValue(spanned, "fromHtml(...)");
            textView.setText(SpannedString.valueOf(spanned));
         }

        return Unit.INSTANCE;
    }

    /**
     * The swipe layout closes only when the watched view loses focus, for example when the user
     * moves to another field.
     */
    private static final void bindFocusListener(SwipeRevealLayout swipeRevealLayout, View v, boolean hasFocus) {
        if (!hasFocus) {
            swipeRevealLayout.close(true);
        }
    }

    @Override
    public void bindView(DapCell.ActionItemCard cell) {
        Intrinsics.checkNotNullParameter(cell, "item");
        this.cell = cell;
        throw null;
    }

    /**
     * delete and edit on click code
     */
    @Override
    public void onClick(View v) {
        FormDataFragment fragment;

        // Views are matched by identity: the delete button deletes the bound cell, the body layout
        // opens it for editing, and any other view is ignored.
        if (Intrinsics.areEqual(v, deleteButton)) {
            DapCell.ActionItemCard actionItemCard = this.cell;
            // The fragment is held weakly, so get() returns null once it is gone, and then the tap
            // is dropped.
            if (actionItemCard != null && (fragment = getFormDataRecyclerAdapter().getWeakFragment().get()) != null) {
                fragment.deleteActionItem(actionItemCard);
            }
        } else if (Intrinsics.areEqual(v, layoutToInsertSubviews)) {
            Logger.INSTANCE.log("Action Item card pressed");
            DapCell.ActionItemCard actionItemCard2 = this.cell;
            if (actionItemCard2 != null && (fragment = getFormDataRecyclerAdapter().getWeakFragment().get()) != null) {
                fragment.editActionItem(actionItemCard2);
            }
        }
    }

    @Override
    public Koin getKoin() {
        // Uses the default KoinComponent lookup, which returns the global Koin instance.
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public final DapCell.ActionItemCard getCell() {
        return cell;
    }

    public final void setCell(DapCell.ActionItemCard cell) {
        this.cell = cell;
    }

    public final WellnessListFragment getItemViewBinding() {
        return itemViewBinding;
    }
}
