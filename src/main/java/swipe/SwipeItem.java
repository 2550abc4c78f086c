package swipe;

import android.content.Context;
import android.view.View;

/**
 * The list a swipe helper works on: its rows and their adapter positions.
 */
public interface SwipeItem {
    Context getContext();

    int getWidth();

    int getChildCount();

    View getChildAt(int index);

    /** The adapter position of a row, or -1 when it has none. */
    int getChildPosition(View child);

    void requestDisallowInterceptTouchEvent(boolean disallow);
}
