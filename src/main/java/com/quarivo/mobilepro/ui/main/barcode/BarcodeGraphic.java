/*
 * Keeps the latest Barcode given by its tracker and draws its bounding box and raw text on the
 * overlay. Coordinates are mapped with translateX and translateY.
 */
package com.quarivo.mobilepro.ui.main.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Frame and text of one tracked barcode on the overlay.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private final Paint rectPaint = new Paint();
    private final Paint textPaint = new Paint();
    /**
     * updateItem writes this field and draw reads it, possibly on different threads.
     */
    private volatile Barcode barcode;

    public BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);
        rectPaint.setColor(Color.GREEN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4.0f);
        textPaint.setColor(Color.GREEN);
        textPaint.setTextSize(36.0f);
    }

    /**
     * The barcode last seen for this graphic, or null before the first detection.
     */
    public Barcode currentBarcode() {
        return barcode;
    }

    public void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Reads the field once, so the null check and the drawing use the same barcode.
        Barcode current = barcode;
        if (current == null || current.getBoundingBox() == null) {
            return;
        }
        RectF rect = new RectF(current.getBoundingBox());
        // The box comes in detector frame coordinates, and each edge is mapped into overlay view
        // coordinates.
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, rectPaint);
        // The text sits with its baseline on the box's bottom-left corner. A null raw value draws
        // nothing.
        canvas.drawText(current.rawValue == null ? "" : current.rawValue, rect.left, rect.bottom, textPaint);
    }
}
