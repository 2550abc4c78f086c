package swipe;

import android.view.MotionEvent;
import android.view.View;

/**
 * Taps on list rows, reported by GestureItemTouchListener.
 */
public interface ItemClickListener {
    /** A tap on a row: view is the deepest view with an id under the finger (or the row itself). */
    void onItemClick(View view, int position);

    /**
     * Every touch event the list sees before its rows do, with the list as view. The three names
     * are one callback; implement whichever.
     */
    default void onInterceptTouch(View view, MotionEvent event) {
        onItemTouch(view, event);
    }

    default void onItemTouch(View view, MotionEvent event) {
        onItemLongPress(view, event);
    }

    default void onItemLongPress(View view, MotionEvent event) {
    }
}
