/*
 * Stand-in for the photoeditor library (ja.burhanrashid52.photoeditor), which the Maven mirror does not serve.
 * Own code with only the members app/editor/ImageEditorFragment.kt calls; not the library's source.
 */
package ja.burhanrashid52.photoeditor;

import android.view.MotionEvent;
import android.view.View;

/** Events of a {@link PhotoEditor}: text tapped for editing, items added/removed/moved, touches on the photo. */
public interface OnPhotoEditorListener {
    void onEditTextChangeListener(View rootView, String text, int colorCode);

    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(ViewType viewType, int numberOfAddedViews);

    void onStartViewChangeListener(ViewType viewType);

    void onStopViewChangeListener(ViewType viewType);

    void onTouchSourceImage(MotionEvent event);
}
