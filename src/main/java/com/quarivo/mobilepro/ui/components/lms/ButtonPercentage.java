/*
 * A constraint layout holding a progress bar and a title text, both found among its children by id
 * on every call rather than kept from construction. setProgressAndTitle fills in the bar value,
 * the title and a font loaded from app assets, and setOpacity can dim the bar.
 */
package com.quarivo.mobilepro.ui.components.lms;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.res2.ResourceIds;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.jetbrains.annotations.NotNull;

public final class ButtonPercentage extends ConstraintLayout {
    public static final ButtonPercentage.Companion Companion = new ButtonPercentage.Companion((DefaultConstructorMarker)null);
    private static final String TAG;
    private TextView titleView;
    private ProgressBar progressBar;

    public ButtonPercentage(@NotNull Context context, @NotNull AttributeSet attrs) {
       super(context, attrs);
    }

    /**
     * The long progress is cast to int, so values beyond the int range wrap, and checkNotNull
     * throws if the layout lacks either child. The font asset is read again on each call.
     */
    public final void setProgressAndTitle(long progress, @NotNull String title) {
        progressBar = (ProgressBar)this.findViewById(ResourceIds.progress_bar);
        titleView = (TextView)this.findViewById(ResourceIds.button_title);
        ProgressBar bar = progressBar;
        Intrinsics.checkNotNull(bar);
        bar.setProgress((int)progress);
        TextView titleText = titleView;
        Intrinsics.checkNotNull(titleText);
        titleText.setText(title);
        Typeface typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/gilroy-regular.otf");
        TextView buttonTitle = titleView;
        Intrinsics.checkNotNull(buttonTitle);
        buttonTitle.setTypeface(typeface);
    }

    /**
     * Only true has an effect, halving the bar's alpha; false leaves whatever alpha was set
     * before.
     */
    public final void setOpacity(boolean opacity) {
        progressBar = (ProgressBar)this.findViewById(ResourceIds.progress_bar);
        titleView = (TextView)this.findViewById(ResourceIds.button_title);
        if (opacity) {
            ProgressBar bar = progressBar;
            Intrinsics.checkNotNull(bar);
            bar.setAlpha(0.5F);
        }

    }

    static {
        TAG = "ButtonPercentage";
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
