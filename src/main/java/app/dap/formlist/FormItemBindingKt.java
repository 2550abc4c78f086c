package app.dap.formlist;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewGroupKt;

import com.quarivo.mobilepro.dap.DapTextResolver;

import app.res2.DrawableRes;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;

public abstract class FormItemBindingKt {

    /**
     * Sets the flag icon, rebuilds the capsules, and then decides whether the wrapper is shown.
     */
    public static final void bindFormItem(FormListItemBase formListItemBase, ImageView imageView, RelativeLayout relativeLayout, LinearLayout linearLayout, ImageView imageView2, DapTextResolver dapTextResolver) {
        updateFormViews(formListItemBase, imageView, relativeLayout, linearLayout, imageView2, dapTextResolver);
    }

    private static final void updateFormViews(FormListItemBase formListItemBase, ImageView imageView, RelativeLayout relativeLayout, LinearLayout linearLayout, ImageView imageView2, DapTextResolver dapTextResolver) {
        int i;
        int i2;
        // The red tint is applied only when the row is both flagged and urgent. Otherwise the
        // filter is cleared, so a recycled view does not keep an earlier tint.
        if (formListItemBase.isFlagged()) {
            imageView.setVisibility(View.VISIBLE);
            if (formListItemBase.isUrgent()) {
                imageView.setColorFilter(ContextCompat.getColor(linearLayout.getContext(), android.R.color.holo_red_light), PorterDuff.Mode.SRC_ATOP);
            } else {
                imageView.setColorFilter(null);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
        // Cleared first so that repeated binds of a recycled view do not stack capsules.
        linearLayout.removeAllViews();
        if (formListItemBase.hasCapsules()) {
            long openCount = formListItemBase.getOpenCount();
            long overdueCount = formListItemBase.getOverdueCount();
            // Zero or negative overdue counts get the none icon. Capsule order is overdue, then a
            // 6dp spacer, then open.
            if (overdueCount < 1) {
                i2 = DrawableRes.icOverdueNone;
            } else {
                i2 = DrawableRes.icOverdue;
            }
            Context context = linearLayout.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            linearLayout.addView(FormViewsKt.createCapsule(context, i2, dapTextResolver.resolveText("Overdue"), String.valueOf(overdueCount)));
            FormViewsKt.addSpacer(linearLayout);
            Context context2 = linearLayout.getContext();
            Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
            i = DrawableRes.icOpen;
            linearLayout.addView(FormViewsKt.createCapsule(context2, i, dapTextResolver.resolveText("Open"), String.valueOf(openCount)));
        }
        // The wrapper is hidden only when there are no capsules and both icons are hidden.
        // imageView2's visibility must already be set before this call.
        if (SequencesKt.count(ViewGroupKt.getChildren(linearLayout)) != 0 || imageView.getVisibility() == View.VISIBLE || imageView2.getVisibility() == View.VISIBLE) {
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }
    }

}
