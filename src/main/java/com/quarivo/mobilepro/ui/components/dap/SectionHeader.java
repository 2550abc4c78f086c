/*
 * Header for a form section: a bold label, photo, microphone and attachment buttons, an
 * expand/collapse button and a separator. It is wired like the repeater headers. onFinishInflate
 * registers this view as listener on all four buttons, and onClick forwards each press to the
 * matching delegate method. Two things differ from RepeaterRecordHeader: updateIcons has only two
 * outcomes per button, and hidden file buttons keep their space. The bold font also needs a
 * non-null app context, both at inflation and in setLabel.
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

import delegates.SectionHeaderDelegate;

public final class SectionHeader extends RelativeLayout implements View.OnClickListener {

    private TextView labelView;
    private ImageView photoButton;
    private ImageView micButton;
    private ImageView attachButton;
    private ImageView expandButton;
    private View separator;
    private SectionHeaderDelegate delegate;

    private boolean collapsed;

    public SectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only enabled together with hasItems gives FULL; every other combination gives NONE. So
     * updateIcons(false, true) shows PHOTO_NONE, MIC_NONE and ATTACH_NONE, where
     * RepeaterRecordHeader would show the PARTIAL icons.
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
                photoIcon = DrawableIds.PHOTO_NONE;
            }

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
                micIcon = DrawableIds.MIC_NONE;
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
                attachIcon = DrawableIds.ATTACH_NONE;
            }

            attachView.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), attachIcon, null));
        }

    }

    public final SectionHeaderDelegate getDelegate() {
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
        SectionHeaderDelegate currentDelegate;
        // Buttons are compared by identity in a fixed order, so at most one delegate method runs
        // for each click.
        if (Intrinsics.areEqual(sender, this.photoButton)) {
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

        Context context = AppContextHolder.getInstance().getContext();
        // Intrinsics.checkNotNull throws when the holder has no context, so inflation fails
        // instead of handing createFromAsset a null asset manager.
        Intrinsics.checkNotNull(context);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/gilroy-bold.otf");

        this.labelView = (TextView) this.findViewById(ResourceIds.sectionLabel);

        if (this.labelView != null) {
            this.labelView.setTypeface(typeface);
        }

        // setOnClickListener is called without null checks, so the layout must contain all four
        // button ids.
        this.photoButton = (ImageView) this.findViewById(ResourceIds.sectionPhotoButton);
        this.photoButton.setOnClickListener(this);

        this.micButton = (ImageView) this.findViewById(ResourceIds.sectionMicButton);
        this.micButton.setOnClickListener(this);

        this.attachButton = (ImageView) this.findViewById(ResourceIds.sectionAttachButton);
        this.attachButton.setOnClickListener(this);

        this.expandButton = (ImageView) this.findViewById(ResourceIds.sectionExpandButton);
        this.expandButton.setOnClickListener(this);

        // The separator is not checked here. setSeparatorVisibility checks for null before each
        // use, so a layout without it still works.
        this.separator = this.findViewById(ResourceIds.sectionSeparator);
    }

    public final void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        // The same collapsed and expanded icons as RepeaterHeader; the flag only selects which
        // drawable the expand button shows.
        Drawable drawable = collapsed
                ? this.getResources().getDrawable(DrawableIds.COLLAPSED_ICON, null)
                : this.getResources().getDrawable(DrawableIds.EXPANDED_ICON, null);

        if (this.expandButton != null) {
            this.expandButton.setImageDrawable(drawable);
        }

    }

    public final void setDelegate(SectionHeaderDelegate delegate) {
        this.delegate = delegate;
    }

    public final void setLabel(CharSequence value) {
        Intrinsics.checkNotNullParameter(value, "value");
        if (value.length() > 0) {
            // The font is loaded from assets again on each non-empty call, and a missing app
            // context makes checkNotNull throw here too. An empty value changes nothing.
            Context context = AppContextHolder.getInstance().getContext();
            Intrinsics.checkNotNull(context);
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/gilroy-bold.otf");

            if (this.labelView != null) {
                this.labelView.setText(value);
            }

            if (this.labelView != null) {
                this.labelView.setVisibility(View.VISIBLE);
            }

            if (this.labelView != null) {
                this.labelView.setTypeface(typeface);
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

    public final void setVisibleFileUploadButtons(boolean visible) {
        if (this.photoButton != null) {
            ImageView photoView = this.photoButton;

            int photoVisibility;
            // INVISIBLE keeps each hidden button's space, so the label and expand button stay in
            // the same place whether the file buttons show or not.
            if (visible) {
                photoVisibility = View.VISIBLE;
            } else {
                photoVisibility = View.INVISIBLE;
            }

            photoView.setVisibility(photoVisibility);
        }

        if (this.micButton != null) {
            ImageView micView = this.micButton;
            int micVisibility;
            if (visible) {
                micVisibility = View.VISIBLE;
            } else {
                micVisibility = View.INVISIBLE;
            }

            micView.setVisibility(micVisibility);
        }

        if (this.attachButton != null) {
            ImageView attachView = this.attachButton;

            int attachVisibility;
            if (visible) {
                attachVisibility = View.VISIBLE;
            } else {
                attachVisibility = View.INVISIBLE;
            }

            attachView.setVisibility(attachVisibility);
        }

    }
}
