/*
 * A constraint layout whose background follows two public flags, pressed and disabled, with
 * pressed taking priority over disabled and the normal drawable used when neither is set. The
 * setters store a flag and call refreshDrawableState, which runs drawableStateChanged. Its super
 * call builds the state through onCreateDrawableState, which adds a custom pressed state, and the
 * background chosen after that super call is the one that stays in place.
 */
package com.quarivo.mobilepro.ui.components.iims;

import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.resources.StateIds;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

public class ButtonControl extends ConstraintLayout {

    /**
     * Field initialisers run after the super constructor, so getContext() already returns the
     * view's context here.
     */
    private final Drawable pressedBackground = ContextCompat.getDrawable(getContext(), DrawableRes.bg_button_pressed);
    private final Drawable altBackground = ContextCompat.getDrawable(getContext(), DrawableRes.bg_button_alt);
    private final Drawable normalBackground = ContextCompat.getDrawable(getContext(), DrawableRes.bg_button_normal);
    private final Drawable disabledBackground = ContextCompat.getDrawable(getContext(), DrawableRes.bg_button_disabled);
    /**
     * Merged into the drawable state only while pressed, using the extra slot reserved in
     * onCreateDrawableState.
     */
    private int[] pressedStateSet = { StateIds.state_button_pressed };
    public boolean pressed;
    public boolean disabled;

    int textColor;

    public ButtonControl( Context context, AttributeSet attrs) {
        super(context, attrs);

        loadTextColor(context);
    }

    private void loadTextColor(Context context) {
        textColor = ContextCompat.getColor(context, ColorIds.button_text);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (pressed) {
            setBackground(pressedBackground);
        }
        else if (disabled) {
            setBackground(disabledBackground);
        } else {
            setBackground(normalBackground);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (pressed) {
            // Asks for one more free slot so mergeDrawableStates has room to append the custom
            // pressed state.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, pressedStateSet);
            setBackground(pressedBackground);
            return drawableState;
        } else {
            setBackground(normalBackground);
            return super.onCreateDrawableState(extraSpace);
        }
    }

    /**
     * Setting only the flag has no visible effect until the state refresh that follows.
     */
    public void setButtonDisable(boolean Disable) {
        disabled = Disable;
        refreshDrawableState();
    }

    public void setButtonPressed(boolean buttonPressed) {
        pressed = buttonPressed;
        refreshDrawableState();
    }
}
