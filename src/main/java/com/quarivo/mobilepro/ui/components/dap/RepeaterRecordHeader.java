/*
 * Header for a single record inside a repeater. It has a bold label, delete and expand/collapse
 * buttons, and three file buttons for photo, microphone and attachment. onFinishInflate finds
 * every child and makes this view the click listener of all five buttons. onClick then routes each
 * button to its own delegate method. updateIcons picks one of three drawables per file button from
 * two flags, and setVisibleFileUploadButtons shows or removes all three buttons together.
 */
package com.quarivo.mobilepro.ui.components.dap;

import androidx.core.content.res.ResourcesCompat;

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

import delegates.RepeaterRecordHeaderDelegate;

public final class RepeaterRecordHeader extends RelativeLayout implements View.OnClickListener {

    private TextView labelView;
    private ImageView deleteRecordButton;
    private ImageView expandButton;
    private ImageView photoButton;
    private ImageView micButton;
    private ImageView attachButton;

    private RepeaterRecordHeaderDelegate delegate;

    private boolean collapsed;

    public RepeaterRecordHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three file buttons follow the same rule. Both flags true gives FULL, hasItems false
     * gives NONE whatever enabled is, and enabled false with items gives PARTIAL. For example,
     * updateIcons(false, true) shows PHOTO_PARTIAL, MIC_PARTIAL and ATTACH_PARTIAL.
     */
    public final void updateIcons(boolean enabled, boolean hasItems) {
        if (this.photoButton != null) {
            ImageView photoView = this.photoButton;
            int photoIcon;
            if (enabled && hasItems) {
                photoIcon = DrawableIds.PHOTO_FULL;
            } else if (!hasItems) {
                photoIcon = DrawableIds.PHOTO_NONE;
            } else {
                photoIcon = DrawableIds.PHOTO_PARTIAL;
            }

            // ResourcesCompat resolves the drawable with a null theme.
            photoView.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), photoIcon, null));
        }

        if (this.micButton != null) {
            ImageView micView = this.micButton;
            int micIcon;
            if (enabled && hasItems) {
                micIcon = DrawableIds.MIC_FULL;
            } else if (!hasItems) {
                micIcon = DrawableIds.MIC_NONE;
            } else {
                micIcon = DrawableIds.MIC_PARTIAL;
            }

            micView.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), micIcon, null));
        }

        if (this.attachButton != null) {
            ImageView attachView = this.attachButton;
            int attachIcon;
            if (enabled && hasItems) {
                attachIcon = DrawableIds.ATTACH_FULL;
            } else if (!hasItems) {
                attachIcon = DrawableIds.ATTACH_NONE;
            } else {
                attachIcon = DrawableIds.ATTACH_PARTIAL;
            }

            attachView.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), attachIcon, null));
        }

    }

    public final RepeaterRecordHeaderDelegate getDelegate() {
        return this.delegate;
    }

    /**
     * Returns a String, unlike the other headers, so toString drops any styling spans in the label
     * text.
     */
    public final String getLabel() {
        TextView label = this.labelView;
        if (label != null) {
            CharSequence text = label.getText();
            if (text != null) {
                return text.toString();
            }
        }

        return "";
    }

    @Override
    public void onClick(View sender) {
        RepeaterRecordHeaderDelegate currentDelegate;
        // Each branch compares the sender with one stored button, so the five delegate methods
        // never fire for the same click. A view that matches none of them is ignored.
        if (Intrinsics.areEqual(sender, this.deleteRecordButton)) {
            currentDelegate = this.delegate;
            if (currentDelegate != null) {
                currentDelegate.deleteRecordButtonPressed(sender);
            }
        } else if (Intrinsics.areEqual(sender, this.expandButton)) {
            currentDelegate = this.delegate;
            if (currentDelegate != null) {
                currentDelegate.expandCollapseButtonPressed(sender);
            }
        } else if (Intrinsics.areEqual(sender, this.photoButton)) {
            currentDelegate = this.delegate;
            if (currentDelegate != null) {
                currentDelegate.photoButtonPressed(sender);
            }
        } else if (Intrinsics.areEqual(sender, this.micButton)) {
            currentDelegate = this.delegate;
            if (currentDelegate != null) {
                currentDelegate.micButtonPressed(sender);
            }
        } else if (Intrinsics.areEqual(sender, this.attachButton)) {
            currentDelegate = this.delegate;
            if (currentDelegate != null) {
                currentDelegate.attachButtonPressed(sender);
            }
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Context context = AppContextHolder.getInstance().getContext();
        Typeface typeface = Typeface.createFromAsset(context != null
                ? context.getAssets()
                : null, "fonts/gilroy-bold.otf");

        // Uses the same label id as RepeaterHeader. findViewById searches only this view's own
        // children, so the two headers never pick up each other's label.
        this.labelView = (TextView) this.findViewById(ResourceIds.repeaterLabel);

        if (this.labelView != null) {
            this.labelView.setTypeface(typeface);
        }

        // None of the five lookups is null-checked before setOnClickListener, so the layout must
        // contain every button id.
        this.deleteRecordButton = (ImageView) this.findViewById(ResourceIds.repeaterDeleteRecordButton);
        this.deleteRecordButton.setOnClickListener(this);

        this.expandButton = (ImageView) this.findViewById(ResourceIds.repeaterRecordExpandButton);
        this.expandButton.setOnClickListener(this);

        this.photoButton = (ImageView) this.findViewById(ResourceIds.repeaterPhotoButton);
        this.photoButton.setOnClickListener(this);

        this.micButton = (ImageView) this.findViewById(ResourceIds.repeaterMicButton);
        this.micButton.setOnClickListener(this);

        this.attachButton = (ImageView) this.findViewById(ResourceIds.repeaterAttachButton);
        this.attachButton.setOnClickListener(this);
    }

    public final void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        // Uses record-specific collapsed and expanded icons, separate from the ones the group
        // header uses.
        Drawable drawable = collapsed
                ? this.getResources().getDrawable(DrawableIds.RECORD_COLLAPSED_ICON, null)
                : this.getResources().getDrawable(DrawableIds.RECORD_EXPANDED_ICON, null);

        if (this.expandButton != null) {
            this.expandButton.setImageDrawable(drawable);
        }

    }

    public final void setDelegate(RepeaterRecordHeaderDelegate delegate) {
        this.delegate = delegate;
    }

    public final void setLabel(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // An empty value returns without a change, so the label keeps its earlier text and
        // visibility.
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
     * Only toggles the enabled state. The button stays visible either way, but while disabled it
     * sends no clicks to onClick.
     */
    public final void setVisibleDeleteRecord(boolean visible) {
        if (this.deleteRecordButton != null) {
            this.deleteRecordButton.setEnabled(visible);
        }

    }

    public final void setVisibleFileUploadButtons(boolean visible) {
        if (this.photoButton != null) {
            ImageView photoView = this.photoButton;
            int photoVisibility;
            // GONE removes the hidden buttons and their space from the layout. SectionHeader uses
            // INVISIBLE instead, which keeps the space.
            if (visible) {
                photoVisibility = View.VISIBLE;
            } else {
                photoVisibility = View.GONE;
            }

            photoView.setVisibility(photoVisibility);
        }

        if (this.micButton != null) {
            ImageView micView = this.micButton;
            int micVisibility;
            if (visible) {
                micVisibility = View.VISIBLE;
            } else {
                micVisibility = View.GONE;
            }

            micView.setVisibility(micVisibility);
        }

        if (this.attachButton != null) {
            ImageView attachView = this.attachButton;
            int attachVisibility;
            if (visible) {
                attachVisibility = View.VISIBLE;
            } else {
                attachVisibility = View.GONE;
            }

            attachView.setVisibility(attachVisibility);
        }

    }
}
