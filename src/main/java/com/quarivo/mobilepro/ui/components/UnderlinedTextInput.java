/*
 * Adds a state-dependent tint to a text field's underline background. On each drawable-state
 * change it tints the background with the focused color, the empty color (only when empty and bold
 * mode is on) or the default color. setDisabledBackground swaps in a disabled drawable and stops
 * tinting until resetBackground restores the normal drawable. The constructor also turns off input
 * suggestions and applies a font loaded from the app's assets.
 */
package com.quarivo.mobilepro.ui.components;

import app.res2.ColorIds;

import app.util.AppUtils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import app.core.AppContextHolder;

import app.res2.DrawableRes;

public class UnderlinedTextInput extends TextInputEditText {

    int focusedColor = getResources().getColor(ColorIds.underlineFocused);

    int emptyColor = getResources().getColor(ColorIds.underlineEmpty);

    private int defaultColor = getResources().getColor(ColorIds.underlineDefault);

    /**
     * While true, drawableStateChanged leaves the background untinted, so the disabled drawables
     * keep their own colors.
     */
    private boolean disabled = false;

    private boolean boldBackground;

    public UnderlinedTextInput(Context context, AttributeSet attr) {
        super(context, attr);

        AppUtils.disableSuggestions(this);

        // The font is read from the assets through the app-wide context each time a field is
        // constructed.
        Typeface typeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        this.setTypeface(typeface);
    }

    private boolean containsState(int[] stateSet, int state) {
        for (int entry : stateSet) {
            if (entry == state) {
                return true;
            }
        }
        return false;
    }

    public void resetBackground() {
        disabled = false;
        // refreshDrawableState then runs drawableStateChanged, so the new drawable is tinted
        // straight away.
        setBackgroundDrawable(getResources().getDrawable(DrawableRes.underlinedInputBackground));
        this.refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] currentState = this.getDrawableState();
        Drawable currentBackground = this.getBackground();

        // Focus takes precedence: a focused empty field with bold mode on still gets the focused
        // color.
        if(!disabled) {
            if (containsState(currentState, android.R.attr.state_focused)) {
                // mutate() gives this view its own drawable state, so the color filter does not
                // tint other fields loaded from the same resource.
                currentBackground.mutate().setColorFilter(focusedColor, PorterDuff.Mode.SRC_IN);
            } else if (TextUtils.isEmpty(getText()) && boldBackground) {
                currentBackground.mutate().setColorFilter(emptyColor, PorterDuff.Mode.SRC_IN);
            } else {
                currentBackground.mutate().setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public void setBoldBackground(boolean bold) {
        boldBackground = bold;
        // Re-runs drawableStateChanged so the empty-state tint appears or goes away at once.
        this.refreshDrawableState();
    }

    public void setDisabledBackground(Boolean selectMode) {
        disabled = true;

        // True selects the red-bordered disabled drawable. No refresh is needed because disabled
        // is already set, so no tint is applied.
        if (selectMode) {
            setBackgroundDrawable(getResources().getDrawable(DrawableRes.disabledInputRedBorder));
        } else {
            setBackgroundDrawable(getResources().getDrawable(DrawableRes.disabledInputBackground));
        }
    }
}
