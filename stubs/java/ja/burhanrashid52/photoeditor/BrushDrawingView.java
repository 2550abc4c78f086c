/*
 * Stand-in for the photoeditor library (ja.burhanrashid52.photoeditor), which the Maven mirror does not serve.
 * Own code with only the members app/editor/ImageEditorFragment.kt calls; not the library's source.
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Free-hand strokes over the photo; an eraser stroke clears what lies beneath it on this layer. */
class BrushDrawingView extends View {

    static final class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    interface StrokeListener {
        void onStrokeStarted();

        void onStrokeFinished(Stroke stroke);
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    private float lastX, lastY;
    private boolean drawingMode;
    private boolean eraser;
    private float size = 25f;
    private int color = Color.BLACK;
    private int opacity = 100;
    private StrokeListener strokeListener;

    BrushDrawingView(Context context) {
        super(context);
    }

    void setStrokeListener(StrokeListener strokeListener) {
        this.strokeListener = strokeListener;
    }

    void setDrawingMode(boolean drawingMode) {
        this.drawingMode = drawingMode;
        this.eraser = false;
    }

    boolean isDrawingMode() {
        return drawingMode;
    }

    void setEraser() {
        this.drawingMode = true;
        this.eraser = true;
    }

    void setSize(float size) {
        this.size = size;
    }

    void setColor(int color) {
        this.color = color;
    }

    /** @param opacity 0 to 100 percent */
    void setOpacity(int opacity) {
        this.opacity = Math.max(0, Math.min(100, opacity));
    }

    void addStroke(Stroke stroke) {
        strokes.add(stroke);
        invalidate();
    }

    void removeStroke(Stroke stroke) {
        strokes.remove(stroke);
        invalidate();
    }

    void clear() {
        strokes.clear();
        current = null;
        invalidate();
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
        if (eraser) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(color);
            paint.setAlpha(Math.round(255 * opacity / 100f));
        }
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingMode) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(newPaint());
                current.path.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (strokeListener != null) {
                    strokeListener.onStrokeStarted();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    current.path.lineTo(x, y);
                    strokes.add(current);
                    Stroke done = current;
                    current = null;
                    if (strokeListener != null) {
                        strokeListener.onStrokeFinished(done);
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // an own layer, so eraser strokes clear only this layer and not the photo beneath
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (current != null) {
            canvas.drawPath(current.path, current.paint);
        }
        canvas.restoreToCount(saved);
    }
}
