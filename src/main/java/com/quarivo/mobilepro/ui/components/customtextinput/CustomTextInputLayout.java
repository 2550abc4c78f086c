package com.quarivo.mobilepro.ui.components.customtextinput;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The app's TextInputLayout: adds a disabled look (grey hint/label) that the form controls switch
 * on and off together with their read-only state.
 */
public class CustomTextInputLayout extends TextInputLayout {
    private static final ColorStateList DISABLED_HINT = ColorStateList.valueOf(Color.GRAY);

    /** Set by multi-select fields: the chosen items fill the field, so the hint always stays floated above. */
    public boolean isMultiSelect;
    /** Set where the hint must be shown even if the layout's attributes turned it off. */
    public boolean showHint;

    private ColorStateList enabledHint;
    private boolean disabledLook;

    public CustomTextInputLayout(Context context) {
        super(context);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isMultiSelect) {
            setExpandedHintEnabled(false);
        }
        if (showHint) {
            setHintEnabled(true);
        }
    }

    /** Shows the field as disabled (grey hint) or restores its normal hint colour. */
    public void setDisableProperties(boolean disabled) {
        if (disabled == disabledLook) {
            return;
        }
        if (disabled) {
            enabledHint = getDefaultHintTextColor();
            setDefaultHintTextColor(DISABLED_HINT);
        } else {
            setDefaultHintTextColor(enabledHint);
        }
        disabledLook = disabled;
    }
}
