/*
 * Hosts a full-size SurfaceView and opens the CameraSource on it only when two flags agree:
 * startRequested, set by start(), and surfaceAvailable, set by the surface callbacks. The camera
 * therefore opens on whichever of the two events comes last. After opening, the overlay gets the
 * preview size and facing.
 */
package com.quarivo.mobilepro.ui.main.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Surface the camera preview is shown on. The camera starts once both start() was called and the
 * surface exists; the overlay gets the preview size so graphics line up with the picture.
 */
public class CameraSourcePreview extends ViewGroup {

    private final SurfaceView surfaceView;
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    // Surface callbacks cannot throw, so a failed camera start is only logged.
                    logging.Logger.logException(e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.overlay = overlay;
        // A null source stops the current one, then the reference is dropped without releasing it.
        if (cameraSource == null) {
            stop();
        }
        this.cameraSource = cameraSource;
        if (cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable && cameraSource != null) {
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null && cameraSource.getPreviewSize() != null) {
                // The preview is shown in portrait, so width and height swap.
                overlay.setCameraInfo(cameraSource.getPreviewSize().height, cameraSource.getPreviewSize().width, cameraSource.getCameraFacing());
                // Old graphics go because their coordinates belong to the previous preview.
                overlay.clear();
            }
            // Cleared so a later surfaceCreated does not reopen the camera unless start() is
            // called again.
            startRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child, the SurfaceView included, is laid out to fill the whole view.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
