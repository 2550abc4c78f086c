/*
 * An image view that draws a pin icon over its image at a point held in view pixels, and reports a
 * snapshot of itself once a placed pin has been painted. placePin converts image pixels to view
 * pixels and sets a pending flag, which the next onDraw clears after calling the listener. movePin
 * takes view pixels directly and clears the flag, so manual moves never notify. The icon is scaled
 * by screen density, using a different divisor on tablets. The snapshot comes from the drawing
 * cache.
 */
package com.quarivo.mobilepro.pinViewControl;

import res.DrawableIds;
import app.res2.ResourceBool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class PinView extends AppCompatImageView {
    private Bitmap bitmap;
    private final Paint paint = new Paint();
    float pinX;
    float pinY;
    public String label;
    public boolean square;
    private ImageListener imgListener;

    public boolean isTablet() {
        return getContext().getResources().getBoolean(ResourceBool.isTablet);
    }

    private boolean notifyPending;

    /**
     * Scales the icon by densityDpi/250 on tablets and densityDpi/420 otherwise; for example, a
     * 100-pixel icon stays 100 at 420 dpi on a phone but becomes 200 at 500 dpi on a tablet.
     */
    private void scaleBitmap(){
        // Getting Device Density
        float density = getResources().getDisplayMetrics().densityDpi;
        bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.pinIcon);
        float enteredBitMapHeight;
        float enteredBitMapWidth;
        if(isTablet()) {
            enteredBitMapWidth = (bitmap.getWidth() * (density / 250));
            enteredBitMapHeight = (bitmap.getHeight() * (density / 250));
        }
        else {
            enteredBitMapWidth = (bitmap.getWidth() * (density / 420));
            enteredBitMapHeight = (bitmap.getHeight() * (density / 420));
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) enteredBitMapWidth, (int) enteredBitMapHeight, true);
    }

    public PinView(Context context, AttributeSet attr) {
        super(context, attr);
        // Resizing Pin Icon..
        scaleBitmap();
        // The drawing cache is what getImage returns, so the snapshot includes the drawn pin.
        this.setDrawingCacheEnabled(true);

    }

    /**
     * Needs a drawable and a measured view; for example, image width 1000, view width 500 and
     * x=200 gives pinX=100. Painting and the listener call are left to the next draw.
     */
    public void placePin(float x, float y) {
        // Getting Image Resolution..
        int height = getDrawable().getIntrinsicHeight();
        int width = getDrawable().getIntrinsicWidth();
        this.setVisibility(View.VISIBLE);
        final int winWidth = this.getMeasuredWidth();
        final int winHeight = this.getMeasuredHeight();
        pinX = (x / width) * winWidth;
        pinY = (y / height) * winHeight;
        notifyPending = true;
    }

    /**
     * Coordinates are already in view pixels; passing (0,0) hides the pin, because onDraw skips a
     * pin with a zero coordinate.
     */
    public void movePin(float x, float y) {
        pinX = x;
        pinY = y;
        notifyPending = false;
        this.invalidate();

    }

    public Bitmap getImage(){
        return this.getDrawingCache();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().densityDpi;
        paint.setAntiAlias(true);
        // Setting Pin to Image View..
        if (pinX != 0 && pinY != 0 && bitmap!= null) {
            canvas.drawBitmap(bitmap, pinX - (bitmap.getWidth() / 2),
                    pinY - (bitmap.getHeight()), paint);
            Log.d("ImgTask", "OnImageChanged called");
            // Fires once per placePin, on the first draw that paints the pin; setImgListener must
            // have been called by then.
            if(notifyPending) {
                notifyPending = false;
                this.imgListener.onImageReady(this.getImage());
            }

        } else {
            float enteredBitMapHeight;
            float enteredBitMapWidth;
            // While no pin is shown, each draw decodes the icon again; square mode makes it
            // density by density, e.g. 420x420 pixels at 420 dpi.
            bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.pinIcon);

            if(!square) {
                if(isTablet()) {
                    enteredBitMapWidth = (bitmap.getWidth() * (density / 250));
                    enteredBitMapHeight = (bitmap.getHeight() * (density / 250));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) enteredBitMapWidth, (int) enteredBitMapHeight, true);
                }
                else {
                    enteredBitMapWidth = (bitmap.getWidth() * (density / 420));
                    enteredBitMapHeight = (bitmap.getHeight() * (density / 420));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) enteredBitMapWidth,(int) enteredBitMapHeight, true);
                }

            }
            else {
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) density, (int) density, true);
            }
        }
    }

    public interface ImageListener
                {
                  void onImageReady(Bitmap output);
                }

    public void setImgListener(ImageListener img)
    {
        this.imgListener = img;
    }


}
