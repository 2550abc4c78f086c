/*
 * Opens one camera chosen by facing and tunes its preview size, frame rate, format, focus and
 * flash to the requested values. It then pushes each preview frame to a detector. The Builder
 * writes settings straight into the instance it returns, and openCamera() reads them only when
 * start() runs, so a change made after that waits for the next start(). start(), stop(), release()
 * and doZoom() all hold one lock around the camera field, which is null whenever no camera is
 * open.
 */
package com.quarivo.mobilepro.ui.main.barcode;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Feeds the camera's preview frames to a detector, one frame at a time; frames arriving while the
 * detector is still busy are dropped. Focus mode, flash mode and zoom are applied to the camera
 * when supported.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Guards the camera field across start, stop, release and zoom; release() calls stop() while
     * holding it, which works because Java monitors are re-entrant.
     */
    private final Object lock = new Object();
    private final Detector<?> detector;
    private Camera camera;
    private int facing = CAMERA_FACING_BACK;
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private float requestedFps = 30.0f;
    private String focusMode;
    private String flashMode;
    /**
     * Set by openCamera() to the chosen size, or null when the camera lists none; while it is
     * null, processFrame() drops every frame because the frame dimensions are unknown.
     */
    private Camera.Size previewSize;
    /**
     * Volatile so a value written by whichever thread delivers one preview frame is seen by the
     * thread delivering the next.
     */
    private volatile boolean detecting;
    /**
     * Counts only frames actually handed to the detector; dropped frames take no id.
     */
    private int frameId;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public static class Builder {
        private final CameraSource source;

        /**
         * Fails fast on a missing context or detector; the context itself is not stored.
         */
        public Builder(Context context, Detector<?> detector) {
            if (context == null || detector == null) {
                throw new IllegalArgumentException("No context or detector supplied.");
            }
            source = new CameraSource(detector);
        }

        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.requestedWidth = width;
            source.requestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            source.focusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            source.flashMode = mode;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }

    /**
     * Opens the camera and starts the preview on the holder's surface.
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (lock) {
            // A second start() while the camera is open keeps the running preview and returns at
            // once.
            if (camera != null) {
                return this;
            }
            camera = openCamera();
            try {
                camera.setPreviewDisplay(holder);
                camera.setPreviewCallback((data, cam) -> processFrame(data));
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                camera.release();
                camera = null;
                throw e;
            }
        }
        return this;
    }

    public void stop() {
        synchronized (lock) {
            if (camera != null) {
                // Preview and callback are shut off before release so no further frames arrive for
                // this camera.
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }
    }

    public void release() {
        synchronized (lock) {
            stop();
            detector.release();
        }
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /**
     * Multiplies the current zoom by scale, within the camera's range. Returns the new zoom
     * index, or 0 when the camera is closed or cannot zoom.
     */
    public int doZoom(float scale) {
        synchronized (lock) {
            if (camera == null) {
                return 0;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return 0;
            }
            int maxZoom = parameters.getMaxZoom();
            // Zoom indices start at 0; adding 1 here and subtracting 1 after rounding keeps a
            // multiplication from staying stuck at index 0.
            int zoom = parameters.getZoom() + 1;
            // With maxZoom 30 and current index 4, zoom is 5; scale 1.5 adds 1.5 * 3 = 4.5, giving
            // round(9.5) - 1 = 9; scale 0.5 gives round(2.5) - 1 = 2.
            zoom = Math.round(scale > 1 ? zoom + scale * (maxZoom / 10f) : zoom * scale) - 1;
            zoom = Math.max(0, Math.min(maxZoom, zoom));
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
            return zoom;
        }
    }

    public void setZoom(float scale) {
        doZoom(scale);
    }

    private Camera openCamera() throws IOException {
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first camera whose facing matches wins; when none does, the IOException reaches
        // start()'s caller before the camera field is set.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        if (id == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera opened = Camera.open(id);
        Camera.Parameters parameters = opened.getParameters();
        previewSize = closestSize(parameters.getSupportedPreviewSizes());
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        int[] range = closestFpsRange(parameters.getSupportedPreviewFpsRange());
        if (range != null) {
            parameters.setPreviewFpsRange(range[0], range[1]);
        }
        // NV21 is also the format processFrame() declares to each Frame, so the two must stay in
        // step.
        parameters.setPreviewFormat(ImageFormat.NV21);
        // Focus and flash modes the camera does not list are skipped without error, leaving the
        // camera's own setting.
        if (focusMode != null && parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (flashMode != null && parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        opened.setParameters(parameters);
        return opened;
    }

    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Distance is the sum of the width and height gaps: with 1024x768 requested,
                // 960x720 (112) beats 1280x720 (304). Strict < keeps the earlier size on a tie,
                // and a null or empty list yields null.
                int diff = Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    private int[] closestFpsRange(List<int[]> ranges) {
        // Camera fps ranges are in thousandths of a frame per second, so 30.0 becomes 30000;
        // [30000,30000] scores 0 and beats [15000,30000] at 15000.
        int wanted = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(wanted - range[0]) + Math.abs(wanted - range[1]);
                if (diff < bestDiff) {
                    best = range;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    /**
     * Hands one NV21 preview frame to the detector; skipped while the previous one is running.
     */
    void processFrame(byte[] data) {
        // Returning while detecting is true keeps at most one frame inside the detector.
        if (detecting || data == null || previewSize == null) {
            return;
        }
        detecting = true;
        try {
            Frame frame = new Frame.Builder()
                    .setImageData(ByteBuffer.wrap(data), previewSize.width, previewSize.height, ImageFormat.NV21)
                    .setId(frameId++)
                    .setTimestampMillis(System.currentTimeMillis())
                    .build();
            detector.receiveFrame(frame);
        } finally {
            // The finally block clears the flag even when the detector throws, so one failure does
            // not block every later frame.
            detecting = false;
        }
    }
}
