/*
 * A LinearLayout cell that shows an action label and a session count over a circular image, with
 * setters that store each value and push it into the matching child view. Each setter looks its
 * child up by id on every call, so setters must run after the layout's children exist. Fonts are
 * loaded from the app's assets through a shared application context.
 */
package com.quarivo.mobilepro.ui.main;

import app.core.AppContextHolder;
import app.res2.ResourceIds;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class CellWithCountView extends LinearLayout {

    public String actionText;
    public String controlId;
    public String sessionCount;
    public Drawable countBackground;
    /**
     * setHidden unboxes this in its if, so callers must pass a non-null value.
     */
    public Boolean hidden;
    LinearLayout countContainer;
    CircleImageView countImage;
    TextView actionTextView;
    TextView sessionCountView;

    public CellWithCountView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public String getActionText() { return actionText; }
    public String getControlId() { return controlId; }
    public Drawable getCountBackground() { return countBackground; }
    public Boolean getHidden() { return hidden; }
    public String getSessionCount() { return sessionCount; }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
        Typeface typeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(),"fonts/gilroy-bold.otf");
        actionTextView = findViewById(ResourceIds.cellActionText);
        // A null label leaves the current text and typeface in place, though the field still
        // becomes null; setSessionCount follows the same rule.
        if (actionText != null) {
            actionTextView.setText(actionText);
            actionTextView.setTypeface(typeface);
        }
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setCountBackground(Drawable countBackground) {
        this.countBackground = countBackground;
        // Stored first, then applied to the circle image if the layout has one.
        setDrawableForCircleImage(countBackground);
    }

    public void setDrawableForCircleImage(Drawable drawable) {
        countImage = findViewById(ResourceIds.sessionCountImage);
        // Skipped without error when the layout has no count image.
        if (countImage != null) {
            countImage.setBackground(drawable);
        }
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
        countContainer = findViewById(ResourceIds.sessionCountContainer);
        // GONE removes the container's space from the layout, not just its drawing.
        if (hidden) {
            countContainer.setVisibility(View.GONE);
        }
        else {
            countContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setSessionCount(String sessionCount) {
        this.sessionCount = sessionCount;
        Typeface typeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(),"fonts/gilroy-regular.otf");
        sessionCountView = findViewById(ResourceIds.cellSessionCount);
        if (sessionCount != null) {
            sessionCountView.setText(sessionCount);
            sessionCountView.setTypeface(typeface);
        }
    }
}
