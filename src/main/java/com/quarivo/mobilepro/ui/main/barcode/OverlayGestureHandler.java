package com.quarivo.mobilepro.ui.main.barcode;

import android.view.MotionEvent;

/**
 * Touch handling of the overlay: a tap on the overlay is taken while a barcode is shown, so the
 * fragment's own tap handling decides what happens with it.
 */
public class OverlayGestureHandler {

    private final GraphicOverlay overlay;

    public OverlayGestureHandler(GraphicOverlay overlay) {
        this.overlay = overlay;
    }

    /**
     * True when the touch is a tap-up and a barcode graphic is on the overlay.
     */
    public boolean onTouch(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return false;
        }
        Object graphic = overlay.getFirstGraphic();
        return graphic instanceof BarcodeGraphic && ((BarcodeGraphic) graphic).currentBarcode() != null;
    }
}
