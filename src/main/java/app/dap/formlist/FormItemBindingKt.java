/*
 * Shared binding for a form card's flag icon and status capsules. It sets the flag icon's
 * visibility and red tint, rebuilds the capsule row from the item's open and overdue counts, and
 * then shows or hides the wrapper around them. bindFormItem is the public entry and passes
 * straight through to updateFormViews. FormViewHolder calls it last in its bind, after setting the
 * sync icon, because the wrapper decision reads that icon's visibility.
 */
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

    public static final void bindFormItem(FormListItemBase formListItemBase, ImageView flagIcon, RelativeLayout capsuleWrapper, LinearLayout capsuleHolder, ImageView syncIcon, DapTextResolver dapTextResolver) {
        updateFormViews(formListItemBase, flagIcon, capsuleWrapper, capsuleHolder, syncIcon, dapTextResolver);
    }

    private static final void updateFormViews(FormListItemBase formListItemBase, ImageView flagIcon, RelativeLayout capsuleWrapper, LinearLayout capsuleHolder, ImageView syncIcon, DapTextResolver dapTextResolver) {
        int overdueIcon;
        // A flagged item that is not urgent clears the filter, so a red tint left on a recycled
        // card does not persist.
        if (formListItemBase.isFlagged()) {
            flagIcon.setVisibility(View.VISIBLE);
            if (formListItemBase.isUrgent()) {
                flagIcon.setColorFilter(ContextCompat.getColor(capsuleHolder.getContext(), android.R.color.holo_red_light), PorterDuff.Mode.SRC_ATOP);
            } else {
                flagIcon.setColorFilter(null);
            }
        } else {
            // The tint is left as it is while the icon is hidden; the next flagged item resets it.
            flagIcon.setVisibility(View.GONE);
        }
        // Clearing before the capsule check means an item without capsules leaves the row empty,
        // which the wrapper test below counts as zero children.
        capsuleHolder.removeAllViews();
        if (formListItemBase.hasCapsules()) {
            long openCount = formListItemBase.getOpenCount();
            long overdueCount = formListItemBase.getOverdueCount();
            // An overdue count of 0 or below shows icOverdueNone, and 1 or more shows icOverdue.
            // The capsule text is the count in decimal.
            if (overdueCount < 1) {
                overdueIcon = DrawableRes.icOverdueNone;
            } else {
                overdueIcon = DrawableRes.icOverdue;
            }
            Context context = capsuleHolder.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            // The order is the Overdue capsule, then a 6dp spacer, then the Open capsule, so a
            // filled row always has three children.
            capsuleHolder.addView(FormViewsKt.createCapsule(context, overdueIcon, dapTextResolver.resolveText("Overdue"), String.valueOf(overdueCount)));
            FormViewsKt.addSpacer(capsuleHolder);
            Context context2 = capsuleHolder.getContext();
            Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
            capsuleHolder.addView(FormViewsKt.createCapsule(context2, DrawableRes.icOpen, dapTextResolver.resolveText("Open"), String.valueOf(openCount)));
        }
        // The wrapper is hidden only when there are no capsules and both icons are hidden.
        // syncIcon's visibility must already be set before this call.
        if (SequencesKt.count(ViewGroupKt.getChildren(capsuleHolder)) != 0 || flagIcon.getVisibility() == View.VISIBLE || syncIcon.getVisibility() == View.VISIBLE) {
            // Example: an enabled, unflagged item without capsules has no children, a hidden flag
            // and a hidden sync icon, so the wrapper goes GONE. The same item disabled has a
            // visible sync icon, so the wrapper stays VISIBLE.
            capsuleWrapper.setVisibility(View.VISIBLE);
        } else {
            capsuleWrapper.setVisibility(View.GONE);
        }
    }

}
