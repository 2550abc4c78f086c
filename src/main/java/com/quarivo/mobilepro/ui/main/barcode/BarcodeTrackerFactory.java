/*
 * The MultiProcessor calls create for each newly found barcode. Each GraphicTracker owns one
 * BarcodeGraphic, which it puts on the overlay on updates and takes off when the barcode goes
 * missing or tracking ends.
 */
package com.quarivo.mobilepro.ui.main.barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes one tracker for each barcode the detector finds. The tracker keeps a BarcodeGraphic on the
 * overlay while the barcode stays in view.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private final GraphicOverlay overlay;

    public BarcodeTrackerFactory(GraphicOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new GraphicTracker(overlay, new BarcodeGraphic(overlay));
    }

    static class GraphicTracker extends Tracker<Barcode> {
        private final GraphicOverlay overlay;
        private final BarcodeGraphic graphic;

        GraphicTracker(GraphicOverlay overlay, BarcodeGraphic graphic) {
            this.overlay = overlay;
            this.graphic = graphic;
        }

        /**
         * Only stores the first detection. The graphic is added to the overlay on the first
         * onUpdate.
         */
        @Override
        public void onNewItem(int id, Barcode item) {
            graphic.updateItem(item);
        }

        @Override
        public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
            // Added again on every update, so a graphic removed by onMissing shows again once the
            // barcode is back in view.
            overlay.add(graphic);
            graphic.updateItem(item);
        }

        @Override
        public void onMissing(Detector.Detections<Barcode> detections) {
            // Removed when the barcode is not in the latest frame, and possibly brought back by a
            // later onUpdate.
            overlay.remove(graphic);
        }

        @Override
        public void onDone() {
            overlay.remove(graphic);
        }
    }
}
