/*
 * A compound row of a title label and an icon, both forwarding taps to one OnNextClickListener set
 * through setLanguageClickListener. Title, icon text and controlId are only stored. The label
 * shows the title only after refreshTitle is called, and the label and icon views exist only after
 * onFinishInflate.
 */
package com.quarivo.mobilepro.ui.components;

import app.core.AppContextHolder;
import app.res2.ResourceIds;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ButtonNextControl extends LinearLayout {

    /**
     * Package-visible and may be null, in which case taps are ignored.
     */
    OnNextClickListener listener;
    public String controlId;
    public TextView titleLabel;
    public ImageView iconView;
    public String iconText;
    public String title;

    public ButtonNextControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shared path for both click handlers, so label and icon taps behave the same.
     */
    static void dispatchClick(ButtonNextControl buttonNextControl) {
        buttonNextControl.notifyClicked();
    }

    private void notifyClicked() {
        if (listener != null) {
            listener.onClicked(this);
        }

    }

    /**
     * A null title leaves whatever text the label already shows; titleLabel must already be set by
     * onFinishInflate.
     */
    public void refreshTitle() {
        if (getTitle() != null) {
            titleLabel.setText(getTitle());
        }
    }

    public String getControlId() {
        return this.controlId;
    }

    public String getIcon_text() {
        return this.iconText;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The typeface is loaded from assets through the app-wide context holder on every
        // inflation. createFromAsset throws if the font file is absent.
        Typeface tf = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        titleLabel = this.findViewById(ResourceIds.nextTitle);
        titleLabel.setTypeface(tf);
        iconView = this.findViewById(ResourceIds.nextIcon);
        // Either view can be tapped, and both end in notifyClicked with this control as the
        // argument.
        titleLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(ButtonNextControl.this);
            }
        });
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(ButtonNextControl.this);
            }
        });
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setIcon_text(String icon_text) {
        this.iconText = icon_text;
    }

    public void setLanguageClickListener(OnNextClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public interface OnNextClickListener {
        void onClicked(ButtonNextControl moreButton);
    }
}
