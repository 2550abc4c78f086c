/*
 * Fills one row of an action list, looking up the child views in the view passed in while setting
 * the background on this control itself. bindActionItem shows only a bold label, with an optional
 * lock icon, and hides the icon, count and arrow children. bindCounter fills the icon and two text
 * children with a bold label and a regular-weight count. Fonts are loaded from assets through the
 * context held by AppContextHolder on every call.
 */
package com.quarivo.mobilepro.ui.components.riskassessment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.res2.DrawableRes;
import app.res2.ResourceIds;

import app.core.AppContextHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quarivo.mobilepro.data.iims.IncidentReportEntity;

import org.jetbrains.annotations.NotNull;

public final class ActionItemControl extends ConstraintLayout {
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
    private static final String TAG;

    public ActionItemControl( Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The lock icon needs both showLockedIcon and IncidentLockYN equal to 1. The null check comes
     * first, so a missing value counts as unlocked instead of being unboxed.
     */
    public final void bindActionItem(@NotNull View view, @NotNull String textString, @NotNull Drawable background, int defaultTextColor, @NotNull IncidentReportEntity entity,boolean showLockedIcon) {
        ImageView icon = (ImageView) view.findViewById(ResourceIds.action_list_item_icon);
        TextView textView = (TextView) view.findViewById(ResourceIds.action_list_item_text);
        TextView countView = (TextView) view.findViewById(ResourceIds.action_list_item_count_display);
        TextView arrowView = (TextView) view.findViewById(ResourceIds.action_list_item_arrow_right_display);
        Context context = AppContextHolder.getInstance().getContext();
        Typeface typeface = Typeface.createFromAsset(context != null ? context.getAssets() : null, "fonts/gilroy-bold.otf");

        // The label view is required; the other three children are optional and are only hidden
        // when present.
        Intrinsics.checkNotNull(textView);
        textView.setText(textString);
        if (showLockedIcon && entity.IncidentLockYN != null && entity.IncidentLockYN == 1) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.locked_icon, 0);
        } else {
            // Clears the end drawables so a lock icon from an earlier bind does not remain.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        textView.setTextColor(defaultTextColor);

        textView.setTypeface(typeface);
        textView.setVisibility(View.VISIBLE);
        if (countView != null) {
            countView.setVisibility(View.GONE);
        }
        if (icon != null) {
            icon.setVisibility(View.GONE);
        }
        if (arrowView != null) {
            arrowView.setVisibility(View.GONE);
        }
        this.setBackground(background);
    }

    /**
     * Visibility is not touched here, so children hidden by bindActionItem on the same view stay
     * hidden. The label goes into the view with the count_display id, and countString goes into
     * the one with the arrow_right_display id.
     */
    public final void bindCounter(@NotNull View view, @NotNull String textString, @NotNull String countString, @NotNull Drawable background, Drawable icontype, int defaultTextColor) {
        ImageView icon = (ImageView)view.findViewById(ResourceIds.action_list_item_icon);
        TextView textView = (TextView)view.findViewById(ResourceIds.action_list_item_count_display);
        TextView countView = (TextView)view.findViewById(ResourceIds.action_list_item_arrow_right_display);

        Context context = AppContextHolder.getInstance().getContext();
        Typeface typeface = Typeface.createFromAsset(context != null ? context.getAssets() : null, "fonts/gilroy-bold.otf");
        Context countContext = AppContextHolder.getInstance().getContext();
        // Second lookup of the same context, used for the regular-weight face given to the count.
        Typeface countTypeface = Typeface.createFromAsset(countContext != null ? countContext.getAssets() : null, "fonts/gilroy-regular.otf");

        Intrinsics.checkNotNull(icon);
        icon.setImageDrawable(icontype);
        Intrinsics.checkNotNull(textView);
        textView.setText(textString);
        textView.setTextColor(defaultTextColor);
        textView.setTypeface(typeface);
        Intrinsics.checkNotNull(countView);
        countView.setText(countString);
        countView.setTypeface(countTypeface);
        this.setBackground(background);
    }

    static {
        TAG = "ActionItemControl";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
