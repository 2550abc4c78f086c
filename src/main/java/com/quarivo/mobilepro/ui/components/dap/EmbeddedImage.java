/*
 * Shows a picture loaded from a URL, with an optional label and sub-label above or beside it.
 * onFinishInflate looks up the three child views once, and every setter checks them for null, so
 * calls made before inflation do nothing. The view is its own Picasso callback. setUrl starts a
 * cache-only load that reports back to onSuccess or onError. A cache miss lands in onError, which
 * repeats the load over the network through a separate callback that only logs the result.
 */
package com.quarivo.mobilepro.ui.components.dap;

import kotlin.jvm.internal.Intrinsics;

import app.res2.ResourceIds;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import app.core.AppContextHolder;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

import com.squareup.picasso.Callback;

import logging.Logger;

/**
 * Implements Callback so that the cache-only request in loadImage reports straight back to this
 * view's onSuccess and onError.
 */
public final class EmbeddedImage extends LinearLayout implements KoinComponent, Callback {

    private TextView labelView;
    private TextView subLabelView;
    private ImageView imageView;
    /**
     * Last value passed to setUrl. When it is null or empty, loadImage and onError both skip the
     * request.
     */
    private String url;

    public EmbeddedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Loads from the cache only; onError falls back to a network download.
    private void loadImage() {
        // A null or empty URL makes no Picasso call, so the image view keeps whatever drawable it
        // already had.
        if (this.url != null && this.url.length() != 0) {
            Picasso
                    .get()
                    .load(this.url)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(imageView, this);
        }
    }

    @Override
    public void onSuccess() {
        // Only the cache-only request reaches this method; the network retry in onError uses its
        // own callback.
        Logger.INSTANCE.info("Showed " + this.url + " from cache");
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    /**
     * Returns the label text, or an empty string when the view is not inflated yet or the text is
     * null.
     */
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

    public final String getSubLabel() {
        TextView subLabel = this.subLabelView;
        if (subLabel != null) {
            CharSequence text = subLabel.getText();
            if (text != null) {
                return text.toString();
            }
        }

        return "";
    }

    public final String getUrl() {
        return this.url;
    }

    @Override
    public void onError(Exception e) {
        // Reads url again at callback time, so if setUrl changed it while the first request was
        // running, the retry loads the new URL and not the one that missed.
        if (this.url != null && this.url.length() != 0) {
            Picasso
                    .get()
                    .load(this.url)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            Logger logger = Logger.INSTANCE;
                            logger.info("Downloaded " + EmbeddedImage.this.getUrl());
                        }

                        @Override
                        public void onError(Exception e) {
                            Logger logger = Logger.INSTANCE;
                            logger.error("Failed to download " + EmbeddedImage.this.getUrl());
                        }
                    });
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A missing id leaves the field null; the setters check for null before each use, so that
        // child is simply left alone.
        this.labelView = (TextView) this.findViewById(ResourceIds.embeddedImageLabel);
        this.subLabelView = (TextView) this.findViewById(ResourceIds.embeddedImageSubLabel);
        this.imageView = (ImageView) this.findViewById(ResourceIds.embeddedImageView);
    }

    public final void setLabel(CharSequence value) {
        Intrinsics.checkNotNullParameter(value, "value");

        // The regular font is loaded from the assets of the app-wide context on every call, not
        // from the view's own context.
        Context context = AppContextHolder.getInstance().getContext();
        Typeface typeface = Typeface.createFromAsset(context != null
                ? context.getAssets()
                : null, "fonts/gilroy-regular.otf");

        // A non-empty value sets the text and the font and shows the label. An empty value hides
        // it with GONE, so it takes no space in the row.
        if (value.length() > 0) {
            if (this.labelView != null) {
                this.labelView.setText(value);
            }

            if (this.labelView != null) {
                this.labelView.setTypeface(typeface);
            }

            if (this.labelView != null) {
                this.labelView.setVisibility(View.VISIBLE);
            }
        } else if (this.labelView != null) {
            this.labelView.setVisibility(View.GONE);
        }

    }

    public final void setSubLabel(String value) {
        Intrinsics.checkNotNullParameter(value, "value");

        // Works like setLabel but leaves the sub-label's font as it is.
        if (value.length() > 0) {
            if (this.subLabelView != null) {
                this.subLabelView.setText(value);
            }

            if (this.subLabelView != null) {
                this.subLabelView.setVisibility(View.VISIBLE);
            }
        } else if (this.subLabelView != null) {
            this.subLabelView.setVisibility(View.GONE);
        }

    }

    /**
     * Each call starts a new load, even when the URL has not changed.
     */
    public final void setUrl(String url) {
        this.url = url;
        this.loadImage();
    }
}
