/*
 * Stand-in for the photoeditor library (ja.burhanrashid52.photoeditor), which the Maven mirror does not serve.
 * Own code with only the members app/editor/ImageEditorFragment.kt calls; not the library's source.
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ja.burhanrashid52.photoeditor.shape.ShapeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits the photo of a {@link PhotoEditorView}: brush and eraser strokes, texts, emojis and images placed on it
 * (dragged with one finger, scaled with two), colour filters applied to the photo's bitmap, undo/redo, and saving
 * the result to a file.
 */
public class PhotoEditor implements BrushDrawingView.StrokeListener {

    public interface OnSaveListener {
        void onSuccess(String imagePath);

        void onFailure(Exception exception);
    }

    public static class Builder {
        private final Context context;
        private final PhotoEditorView photoEditorView;
        private boolean pinchTextScalable = true;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.context = context;
            this.photoEditorView = photoEditorView;
        }

        public Builder setPinchTextScalable(boolean pinchTextScalable) {
            this.pinchTextScalable = pinchTextScalable;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }

    private final Context context;
    private final PhotoEditorView parentView;
    private final ImageView source;
    private final BrushDrawingView drawingView;
    private final boolean pinchTextScalable;
    /** placed items in order: Views (text, emoji, image) and brush strokes */
    private final List<Object> added = new ArrayList<>();
    private final List<Object> redo = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPhotoEditorListener listener;
    private Bitmap unfiltered;
    private Bitmap filtered;

    private PhotoEditor(Builder builder) {
        this.context = builder.context;
        this.parentView = builder.photoEditorView;
        this.source = parentView.getSource();
        this.drawingView = parentView.drawingView;
        this.pinchTextScalable = builder.pinchTextScalable;
        drawingView.setStrokeListener(this);
        source.setOnTouchListener((v, event) -> {
            if (listener != null) {
                listener.onTouchSourceImage(event);
            }
            return true;
        });
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener listener) {
        this.listener = listener;
    }

    // ---- brush ----

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        drawingView.setDrawingMode(brushDrawingMode);
    }

    /** Takes the size and colour set on the builder; like every brush setting it turns drawing on. */
    public void setShape(ShapeBuilder shapeBuilder) {
        if (shapeBuilder.getShapeSize() != null) {
            drawingView.setSize(shapeBuilder.getShapeSize());
        }
        if (shapeBuilder.getShapeColor() != null) {
            drawingView.setColor(shapeBuilder.getShapeColor());
        }
        drawingView.setDrawingMode(true);
    }

    /** @param opacity brush opacity, 0 to 100 percent */
    public void setOpacity(int opacity) {
        drawingView.setOpacity(opacity);
        drawingView.setDrawingMode(true);
    }

    public void brushEraser() {
        drawingView.setEraser();
    }

    @Override
    public void onStrokeStarted() {
        if (listener != null) {
            listener.onStartViewChangeListener(ViewType.BRUSH_DRAWING);
        }
    }

    @Override
    public void onStrokeFinished(BrushDrawingView.Stroke stroke) {
        added.add(stroke);
        redo.clear();
        if (listener != null) {
            listener.onStopViewChangeListener(ViewType.BRUSH_DRAWING);
            listener.onAddViewListener(ViewType.BRUSH_DRAWING, added.size());
        }
    }

    // ---- texts, emojis, images ----

    public void addText(String text, TextStyleBuilder styleBuilder) {
        drawingView.setDrawingMode(false);
        // The text is a bare TextView, with no border frame or close button, unlike the library,
        // whose placed items come with a frame and a close icon that removes them.
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        if (styleBuilder != null) {
            styleBuilder.applyStyle(textView);
        }
        textView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onEditTextChangeListener(v, ((TextView) v).getText().toString(), ((TextView) v).getCurrentTextColor());
            }
        });
        addItem(textView, ViewType.TEXT);
    }

    /** Changes a text placed with {@link #addText}; rootView is the view handed to onEditTextChangeListener. */
    public void editText(View rootView, String text, TextStyleBuilder styleBuilder) {
        if (rootView instanceof TextView && added.contains(rootView)) {
            TextView textView = (TextView) rootView;
            textView.setText(text);
            if (styleBuilder != null) {
                styleBuilder.applyStyle(textView);
            }
        }
    }

    public void addEmoji(String emojiName) {
        drawingView.setDrawingMode(false);
        TextView emojiView = new TextView(context);
        emojiView.setText(emojiName);
        emojiView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        addItem(emojiView, ViewType.EMOJI);
    }

    public void addImage(Bitmap bitmap) {
        drawingView.setDrawingMode(false);
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        imageView.setAdjustViewBounds(true);
        int max = Math.max(1, Math.min(parentView.getWidth(), parentView.getHeight()) / 3);
        imageView.setMaxWidth(max);
        imageView.setMaxHeight(max);
        addItem(imageView, ViewType.IMAGE);
    }

    private void addItem(View view, ViewType type) {
        view.setTag(type);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        parentView.addView(view, params);
        view.setOnTouchListener(new MoveListener(type));
        added.add(view);
        redo.clear();
        if (listener != null) {
            listener.onAddViewListener(type, added.size());
        }
    }

    /** Drags a placed item with one finger and scales it with two; a tap without a move is a click. */
    private final class MoveListener implements View.OnTouchListener {
        private final ViewType type;
        private float downX, downY;
        private boolean moved;
        private ScaleGestureDetector scaleDetector;

        MoveListener(ViewType type) {
            this.type = type;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (pinchTextScalable && scaleDetector == null) {
                scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = Math.max(0.3f, Math.min(6f, view.getScaleX() * detector.getScaleFactor()));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                        moved = true;
                        return true;
                    }
                });
            }
            if (scaleDetector != null) {
                scaleDetector.onTouchEvent(event);
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    moved = false;
                    if (listener != null) {
                        listener.onStartViewChangeListener(type);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1) {
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        if (moved || Math.abs(dx) > 8 || Math.abs(dy) > 8) {
                            moved = true;
                            view.setTranslationX(view.getTranslationX() + dx);
                            view.setTranslationY(view.getTranslationY() + dy);
                            downX = event.getRawX();
                            downY = event.getRawY();
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (listener != null) {
                        listener.onStopViewChangeListener(type);
                    }
                    if (!moved) {
                        view.performClick();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (listener != null) {
                        listener.onStopViewChangeListener(type);
                    }
                    return true;
                default:
                    return true;
            }
        }
    }

    // ---- undo / redo ----

    /** Takes back the last placed item; true when one was taken back. */
    public boolean undo() {
        if (added.isEmpty()) {
            return false;
        }
        Object item = added.remove(added.size() - 1);
        redo.add(item);
        remove(item);
        return true;
    }

    /** Puts back the last item taken back by {@link #undo()}; true when one was put back. */
    public boolean redo() {
        if (redo.isEmpty()) {
            return false;
        }
        Object item = redo.remove(redo.size() - 1);
        added.add(item);
        if (item instanceof View) {
            View view = (View) item;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            parentView.addView(view, params);
        } else {
            drawingView.addStroke((BrushDrawingView.Stroke) item);
        }
        if (listener != null) {
            listener.onAddViewListener(typeOf(item), added.size());
        }
        return true;
    }

    private void remove(Object item) {
        if (item instanceof View) {
            parentView.removeView((View) item);
        } else {
            drawingView.removeStroke((BrushDrawingView.Stroke) item);
        }
        if (listener != null) {
            listener.onRemoveViewListener(typeOf(item), added.size());
        }
    }

    private static ViewType typeOf(Object item) {
        return item instanceof View ? (ViewType) ((View) item).getTag() : ViewType.BRUSH_DRAWING;
    }

    /** True when nothing was placed on the photo and nothing waits to be redone. */
    public boolean isCacheEmpty() {
        return added.isEmpty() && redo.isEmpty();
    }

    public void clearAllViews() {
        for (Object item : added) {
            if (item instanceof View) {
                parentView.removeView((View) item);
            }
        }
        added.clear();
        redo.clear();
        drawingView.clear();
    }

    // ---- filters ----

    /** Applies the filter to the photo's bitmap; NONE shows the photo as it was loaded. */
    public void setFilterEffect(PhotoFilter filter) {
        Drawable drawable = source.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        if (shown == null) {
            return;
        }
        // a photo loaded since the last filter becomes the new original
        if (shown != filtered) {
            unfiltered = shown;
        }
        android.graphics.ColorMatrix matrix = filter == null ? null : filter.matrix();
        if (matrix == null) {
            filtered = null;
            source.setImageBitmap(unfiltered);
            return;
        }
        // The filter is drawn on the CPU through a ColorMatrix into a new bitmap that replaces the
        // photo, unlike the library, which renders its filters with android.media.effect on a GL
        // surface.
        Bitmap result = Bitmap.createBitmap(unfiltered.getWidth(), unfiltered.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(unfiltered, 0, 0, paint);
        filtered = result;
        source.setImageBitmap(result);
    }

    // ---- saving ----

    /**
     * Draws the photo with everything placed on it and writes it to imagePath (the format of the settings, PNG by
     * default) on a background thread; the listener hears back on the main thread.
     */
    public void saveAsFile(String imagePath, SaveSettings saveSettings, OnSaveListener onSaveListener) {
        drawingView.setDrawingMode(false);
        final Bitmap bitmap;
        try {
            bitmap = render(saveSettings);
        } catch (RuntimeException e) {
            onSaveListener.onFailure(e);
            return;
        }
        if (saveSettings.clearViewsEnabled) {
            clearAllViews();
        }
        new Thread(() -> {
            try (OutputStream out = new FileOutputStream(new File(imagePath))) {
                bitmap.compress(saveSettings.compressFormat, saveSettings.compressQuality, out);
                out.flush();
                mainHandler.post(() -> onSaveListener.onSuccess(imagePath));
            } catch (Exception e) {
                mainHandler.post(() -> onSaveListener.onFailure(e));
            }
        }, "PhotoEditorSave").start();
    }

    private Bitmap render(SaveSettings saveSettings) {
        int width = parentView.getWidth();
        int height = parentView.getHeight();
        if (width <= 0 || height <= 0) {
            // not laid out: the photo itself is all there is to save
            Drawable drawable = source.getDrawable();
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            }
            throw new IllegalStateException("No image to save");
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        parentView.draw(new Canvas(bitmap));
        return saveSettings.transparencyEnabled ? cropTransparentBorders(bitmap) : bitmap;
    }

    private static Bitmap cropTransparentBorders(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((pixels[y * width + x] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
