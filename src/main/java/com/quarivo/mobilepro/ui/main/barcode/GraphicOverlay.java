/*
 * Keeps a lock-guarded list of graphics plus the preview size and facing, and draws every graphic
 * in insertion order on each onDraw. Graphics call scaleX, scaleY and translateX to map preview
 * pixels to view pixels. The factors are recomputed from the current view size on every draw, so
 * they follow a resize. Changes post an invalidate, so they may come from a non-UI thread.
 */
package com.quarivo.mobilepro.ui.main.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * View drawn over the camera preview holding one graphic for each barcode the detector tracks.
 * Preview coordinates are scaled to the view with the preview size and facing set by
 * CameraSourcePreview.
 */
public class GraphicOverlay extends View {

    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();
    private int previewWidth;
    private int previewHeight;
    /**
     * Both stay 1 until setCameraInfo gives a non-zero preview size; a 1080-pixel-wide view over a
     * 720-wide preview then gets 1080 / 720 = 1.5.
     */
    private float widthScaleFactor = 1.0f;
    private float heightScaleFactor = 1.0f;
    private int facing;
    private OverlayGestureHandler gestureHandler;

    /**
     * One item drawn on the overlay.
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float scaleX(float horizontal) {
            return horizontal * overlay.widthScaleFactor;
        }

        public float scaleY(float vertical) {
            return vertical * overlay.heightScaleFactor;
        }

        public float translateX(float x) {
            // Facing 1 is the value of Camera.CameraInfo.CAMERA_FACING_FRONT; x is mirrored across
            // the view width, so with width 1080 and factor 1.5, x = 100 maps to 1080 - 150 = 930.
            return overlay.facing == 1 ? overlay.getWidth() - scaleX(x) : scaleX(x);
        }

        public float translateY(float y) {
            return scaleY(y);
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        // The invalidate is posted after the lock is let go, so the redraw never waits on this
        // call.
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (lock) {
            // A graphic already present (by equals) is not added a second time.
            if (!graphics.contains(graphic)) {
                graphics.add(graphic);
            }
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * The oldest graphic still shown, or null when no barcode is tracked.
     */
    public Graphic getFirstGraphic() {
        synchronized (lock) {
            // Index 0 is the earliest-added graphic still in the list.
            return graphics.isEmpty() ? null : graphics.get(0);
        }
    }

    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    public OverlayGestureHandler getGestureHandler() {
        return gestureHandler;
    }

    public void setGestureHandler(OverlayGestureHandler gestureHandler) {
        this.gestureHandler = gestureHandler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A handler returning true consumes the touch; otherwise the default View handling runs.
        if (gestureHandler != null && gestureHandler.onTouch(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing holds the lock so add or remove on another thread cannot change the list
        // mid-loop.
        synchronized (lock) {
            if (previewWidth != 0 && previewHeight != 0) {
                widthScaleFactor = (float) getWidth() / (float) previewWidth;
                heightScaleFactor = (float) getHeight() / (float) previewHeight;
            }
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
