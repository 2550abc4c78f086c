/*
 * Stand-in for the photoeditor library (ja.burhanrashid52.photoeditor), which the Maven mirror does not serve.
 * Own code with only the members app/editor/ImageEditorFragment.kt calls; not the library's source.
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/** The photo ({@link #getSource()}), a drawing layer above it, and the texts/emojis/images placed on top. */
public class PhotoEditorView extends RelativeLayout {
    private final ImageView source;
    final BrushDrawingView drawingView;

    public PhotoEditorView(Context context) {
        this(context, null);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        source = new ImageView(context);
        source.setId(generateViewId());
        source.setAdjustViewBounds(true);
        source.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams sourceParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        sourceParams.addRule(CENTER_IN_PARENT, TRUE);
        addView(source, sourceParams);

        drawingView = new BrushDrawingView(context);
        LayoutParams drawingParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        drawingParams.addRule(ALIGN_TOP, source.getId());
        drawingParams.addRule(ALIGN_BOTTOM, source.getId());
        drawingParams.addRule(ALIGN_START, source.getId());
        drawingParams.addRule(ALIGN_END, source.getId());
        addView(drawingView, drawingParams);
    }

    /** The view holding the photo being edited. */
    public ImageView getSource() {
        return source;
    }
}
