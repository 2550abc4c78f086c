/*
 * Works in RecyclerView's intercept pass and always declines to intercept, so rows and other
 * handlers still get every event. Each event is first forwarded to the listener's touch callback.
 * Then a tap over a row resolves to the deepest view with an id under the finger, plus that row's
 * adapter position.
 */
package swipe;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps on RecyclerView rows into ItemClickListener.onItemClick calls, naming the tapped
 * view inside the row (so a revealed swipe button can be told from the row itself).
 */
public class GestureItemTouchListener implements RecyclerView.OnItemTouchListener {
    private final ItemClickListener listener;
    private final GestureDetector gestureDetector;
    private final Rect hitRect = new Rect();

    public GestureItemTouchListener(Context context, ItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only a tap-up counts as handled, so a drag across a row does not produce a
                // click.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        if (listener == null) {
            return false;
        }
        listener.onInterceptTouch(recyclerView, e);
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            View touched = findTouchedView(child, e.getX(), e.getY());
            // When no view with an id is hit, the row itself is reported. The position may be
            // RecyclerView.NO_POSITION for a row that has none.
            listener.onItemClick(touched != null ? touched : child, recyclerView.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /** The deepest visible view with an id at (x, y), given in the parent's coordinates of view. */
    private View findTouchedView(View view, float x, float y) {
        view.getHitRect(hitRect);
        if (view.getVisibility() != View.VISIBLE || !hitRect.contains((int) x, (int) y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Moves into the group's own coordinates by removing its offset and translation and
            // adding its scroll. For example, x 700 on a child at left 0 that has slid to -270
            // becomes 970 inside it.
            float localX = x - view.getLeft() - view.getTranslationX() + view.getScrollX();
            float localY = y - view.getTop() - view.getTranslationY() + view.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findTouchedView(group.getChildAt(i), localX, localY);
                if (found != null) {
                    return found;
                }
            }
        }
        // A hit group with no identified descendant is returned only if it has an id itself;
        // otherwise the caller goes on to earlier siblings.
        return view.getId() != View.NO_ID ? view : null;
    }
}
