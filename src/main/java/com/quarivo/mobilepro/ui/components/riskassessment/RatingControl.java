/*
 * Binds a rating row made of a bold label and a count badge whose background and text colour are
 * passed in. The text colour comes from comparing a colour string with nine string resources: a
 * match gives white text, anything else black. bindRatingText styles the badge and sets only the
 * label text, bindCountText also sets the count, and updateCount changes just the count, hiding
 * both views when it is empty.
 */
package com.quarivo.mobilepro.ui.components.riskassessment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.res2.ResourceIds;
import app.res2.StringRes;

import kotlin.text.StringsKt;

import app.core.AppContextHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.jetbrains.annotations.NotNull;

public final class RatingControl extends ConstraintLayout {
    public static final RatingControl.Companion Companion = new RatingControl.Companion((DefaultConstructorMarker)null);
    private static final String TAG;

    public RatingControl(@NotNull Context context, @NotNull AttributeSet attrs) {
       super(context, attrs);
    }

    // white text for any of the listed rating colours, black otherwise
    private final int pickTextColor(String ratingTextColor) {
        // Each call reads the nine strings and compares them ignoring case; -1 and -16777216 are
        // the ARGB ints 0xFFFFFFFF (white) and 0xFF000000 (black).
        return StringsKt.equals(ratingTextColor, this.getContext().getString(StringRes.dark_rating_color_one), true)
                || StringsKt.equals(ratingTextColor, this.getContext().getString(StringRes.dark_rating_color_two), true)
                || StringsKt.equals(ratingTextColor, this.getContext().getString(StringRes.dark_rating_color_three), true)
                || StringsKt.equals(ratingTextColor, this.getContext().getString(StringRes.dark_rating_color_four), true)
                || StringsKt.equals(ratingTextColor, this.getContext().getString(StringRes.dark_rating_color_five), true)
                || StringsKt.equals(ratingTextColor, this.getContext().getString(StringRes.dark_rating_color_six), true)
                || StringsKt.equals(ratingTextColor, this.getContext().getString(StringRes.dark_rating_color_seven), true)
                || StringsKt.equals(ratingTextColor, this.getContext().getString(StringRes.dark_rating_color_eight), true)
                || StringsKt.equals(ratingTextColor, this.getContext().getString(StringRes.dark_rating_color_nine), true)? -1 : -16777216;
    }

    /**
     * The count view keeps whatever text it had, since only its colour, background and font change
     * here.
     */
    public final void bindRatingText(@NotNull View view, @NotNull String textString, @NotNull Drawable background, @NotNull String ratingTextColor) {
        TextView textView = (TextView)view.findViewById(ResourceIds.rating_text);
        TextView countView = (TextView)view.findViewById(ResourceIds.rating_count);

        Context context = AppContextHolder.getInstance().getContext();
        Typeface typeface = Typeface.createFromAsset(context != null ? context.getAssets() : null, "fonts/gilroy-bold.otf");

        Intrinsics.checkNotNull(countView);
        countView.setTextColor(this.pickTextColor(ratingTextColor));
        // The badge drawable goes on the count view, not on this control.
        countView.setBackgroundDrawable(background);
        Intrinsics.checkNotNull(textView);
        textView.setText(textString);
        textView.setTypeface(typeface);
        countView.setTypeface(typeface);
    }

    /**
     * Unlike bindRatingText, this also writes countString into the count view.
     */
    public final void bindCountText(@NotNull View view, @NotNull String textString, @NotNull String countString, @NotNull Drawable background, @NotNull String countTextColor) {
        TextView textView = (TextView)view.findViewById(ResourceIds.rating_text);
        TextView countView = (TextView)view.findViewById(ResourceIds.rating_count);

        Context context = AppContextHolder.getInstance().getContext();
        Typeface typeface = Typeface.createFromAsset(context != null ? context.getAssets() : null, "fonts/gilroy-bold.otf");

        Intrinsics.checkNotNull(textView);
        textView.setText(textString);
        Intrinsics.checkNotNull(countView);
        countView.setText(countString);
        textView.setTypeface(typeface);
        countView.setTypeface(typeface);
        countView.setBackgroundDrawable(background);
        countView.setTextColor(this.pickTextColor(countTextColor));
    }


    /**
     * An empty countString hides the label entirely (GONE) and hides the count while keeping its
     * space (INVISIBLE). A non-empty one only sets the count text and does not make either view
     * visible again.
     */
    public final void updateCount(@NotNull View view, @NotNull String countString) {
        Context context = AppContextHolder.getInstance().getContext();
        Typeface typeface = Typeface.createFromAsset(context != null ? context.getAssets() : null, "fonts/gilroy-bold.otf");

        TextView textView = (TextView)view.findViewById(ResourceIds.rating_text);
        TextView countView = (TextView)view.findViewById(ResourceIds.rating_count);
        // The ignore-case comparison with "" amounts to an emptiness check.
        if (StringsKt.equals(countString, "", true)) {
            Intrinsics.checkNotNull(textView);
            textView.setVisibility(View.GONE);
            Intrinsics.checkNotNull(countView);
            countView.setVisibility(View.INVISIBLE);
        } else {
            Intrinsics.checkNotNull(countView);
            countView.setText(countString);
        }

        // The label is null-checked here because the non-empty branch never checked it; the count
        // view has already passed checkNotNull in both branches.
        if (textView != null) {
            textView.setTypeface(typeface);
        }

        countView.setTypeface(typeface);
    }

    static {
        TAG = "RatingControl";
    }

    /**
     * Holds no members; its single instance sits in the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
