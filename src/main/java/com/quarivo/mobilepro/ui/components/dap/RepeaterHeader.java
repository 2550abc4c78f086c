/*
 * Header row for a repeating group: a bold label, an add-record button, an expand/collapse button
 * and a separator line. onFinishInflate finds the children, applies the bold font and registers
 * this view as click listener on both buttons. onClick only forwards the pressed button to the
 * delegate, which decides what adding or expanding means. setCollapsed just swaps the expand
 * button's icon and hides nothing by itself.
 */
package com.quarivo.mobilepro.ui.components.dap;

import kotlin.jvm.internal.Intrinsics;

import res.DrawableIds;
import app.res2.ResourceIds;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AppContextHolder;

import delegates.RepeaterHeaderDelegate;

public final class RepeaterHeader extends RelativeLayout implements View.OnClickListener {

    private TextView labelView;
    private ImageView addRecordButton;
    private ImageView expandButton;
    private View separator;
    /**
     * May be null. Clicks are then ignored, because onClick checks it before each call.
     */
    private RepeaterHeaderDelegate delegate;

    private boolean collapsed;

    public RepeaterHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final RepeaterHeaderDelegate getDelegate() {
        return this.delegate;
    }

    public final CharSequence getLabel() {
        TextView label = this.labelView;
        if (label != null) {
            CharSequence text = label.getText();
            if (text != null) {
                return text;
            }
        }

        return "";
    }

    @Override
    public void onClick(View sender) {
        RepeaterHeaderDelegate currentDelegate;
        // Buttons are matched by identity with the stored fields. A click from any other view
        // passes both checks and does nothing.
        if (Intrinsics.areEqual(sender, this.addRecordButton)) {
            currentDelegate = this.delegate;
            if (currentDelegate != null) {
                currentDelegate.addRecordButtonPressed(sender);
            }
        } else if (Intrinsics.areEqual(sender, this.expandButton)) {
            currentDelegate = this.delegate;
            if (currentDelegate != null) {
                currentDelegate.expandCollapseButtonPressed(sender);
            }
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The bold font is loaded through the app-wide context, and only once per inflation.
        Context context = AppContextHolder.getInstance().getContext();
        Typeface typeface = Typeface.createFromAsset(context != null
                ? context.getAssets()
                : null, "fonts/gilroy-bold.otf");

        this.labelView = (TextView) this.findViewById(ResourceIds.repeaterLabel);

        if (this.labelView != null) {
            this.labelView.setTypeface(typeface);
        }

        // setOnClickListener is called without a null check, so the layout must contain both
        // button ids.
        ImageView button = (ImageView) this.findViewById(ResourceIds.repeaterAddRecordButton);
        button.setOnClickListener(this);
        this.addRecordButton = button;
        button = (ImageView) this.findViewById(ResourceIds.repeaterExpandButton);
        button.setOnClickListener(this);
        this.expandButton = button;
        this.separator = this.findViewById(ResourceIds.repeaterSeparator);
    }

    public final void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        // The collapsed flag selects one of two drawables. The theme argument is null, so no theme
        // attributes are resolved.
        Drawable drawable = collapsed ? this.getResources().getDrawable(DrawableIds.COLLAPSED_ICON, null) : this.getResources().getDrawable(DrawableIds.EXPANDED_ICON, null);
        if (this.expandButton != null) {
            this.expandButton.setImageDrawable(drawable);
        }

    }

    public final void setDelegate(RepeaterHeaderDelegate delegate) {
        this.delegate = delegate;
    }

    public final void setLabel(CharSequence value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // An empty value returns without touching the view, so earlier text and visibility stay as
        // they were.
        if (value.length() > 0) {
            if (this.labelView != null) {
                this.labelView.setText(value);
            }

            if (this.labelView != null) {
                this.labelView.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * The value goes straight to View.setVisibility, so callers pass VISIBLE, INVISIBLE or GONE.
     */
    public final void setSeparatorVisibility(int visibility) {
        if (this.separator != null) {
            this.separator.setVisibility(visibility);
        }

    }

    public final void setVisibleAddRecord(boolean visible) {
        if (this.addRecordButton != null) {
            // INVISIBLE keeps the button's space in the layout. Disabling it as well means it
            // delivers no clicks to onClick while hidden.
            this.addRecordButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        if (this.addRecordButton != null) {
            this.addRecordButton.setEnabled(visible);
        }

    }
}
