/*
 * Each gesture is tracked in fields set on ACTION_DOWN (the pressed row, its position, the raw
 * start point and a VelocityTracker), which clearTouch empties. The open row is tracked separately
 * in openRow and openPosition. A drag becomes a swipe once it passes the touch slop while staying
 * mostly horizontal. From then on the row's front view follows the finger within [-revealWidth,
 * 0]. On release a fast fling decides by its direction; otherwise the distance dragged decides.
 * The many close and dismiss methods all delegate to reset or dismissOpenItem.
 */
package swipe;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Swipe-to-reveal for list rows: set as the list's OnTouchListener, it lets a row be dragged left
 * to show the action buttons behind it (the row's top child slides; a row with one child slides
 * whole). One row is open at a time. The action (onSwiped) runs when the caller dismisses the open
 * row, e.g. from a tap on a revealed button.
 */
public class AssetRepository implements View.OnTouchListener {

    public interface SwipeCallback {
        /** Whether the row at this adapter position may be swiped now. */
        boolean canSwipe(int position);

        /** The open row's action was chosen. */
        void onSwiped(SwipeItem item, int position);
    }

    private static final long ANIMATION_MILLIS = 150;

    /** How far (px) a row opens. Callers set it under one of these names; the first non-zero wins. */
    public int swipeWidth;
    public int buttonWidth;
    public int maxWidth;
    public int actionWidth;

    private final SwipeItem list;
    private final SwipeCallback callback;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final Rect rect = new Rect();

    private boolean swipeEnabled = true;
    private float downX;
    private float downY;
    private View downRow;
    private int downPosition = -1;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    private View openRow;
    private int openPosition = -1;

    public AssetRepository(SwipeItem list, SwipeCallback callback) {
        this.list = list;
        this.callback = callback;
        ViewConfiguration configuration = ViewConfiguration.get(list.getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
        // The fling threshold is sixteen times the platform's scaled minimum fling velocity,
        // compared below with tracker velocities in pixels per second.
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
    }

    /**
     * Takes the first positive width field in declaration order; with none set, it uses a quarter
     * of the list width, e.g. 270 px on a list 1080 px wide.
     */
    private int revealWidth() {
        if (swipeWidth > 0) return swipeWidth;
        if (buttonWidth > 0) return buttonWidth;
        if (maxWidth > 0) return maxWidth;
        if (actionWidth > 0) return actionWidth;
        return list.getWidth() / 4;
    }

    /**
     * With two or more children, the last child, drawn on top, is the sliding part and the others
     * stay beneath it; otherwise the whole row moves.
     */
    private static View front(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            ViewGroup group = (ViewGroup) row;
            return group.getChildAt(group.getChildCount() - 1);
        }
        return row;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    public boolean isOpen() {
        return openRow != null;
    }

    public boolean isSwipeOpen() {
        return isOpen();
    }

    public boolean isItemOpen() {
        return isOpen();
    }

    /** Slides the open row back, if any. */
    public void reset() {
        if (openRow != null) {
            // The slide back is animated, but the open fields are cleared at once, so isOpen is
            // already false while the row is still moving.
            front(openRow).animate().translationX(0).setDuration(ANIMATION_MILLIS);
        }
        openRow = null;
        openPosition = -1;
    }

    public void close() {
        reset();
    }

    public void closeSwipe() {
        reset();
    }

    public void closeOpenItem() {
        reset();
    }

    public void cancelSelection() {
        reset();
    }

    /** Closes the open row and runs its action (onSwiped) for it. */
    public void dismissOpenItem() {
        if (openRow == null) {
            return;
        }
        int position = openPosition;
        // Unlike reset, this snaps the front view back without animation, and it clears the open
        // state before the callback, so isOpen is false inside onSwiped.
        front(openRow).setTranslationX(0);
        openRow = null;
        openPosition = -1;
        callback.onSwiped(list, position);
    }

    public void dismissSwipe() {
        dismissOpenItem();
    }

    public void performSwipeAction() {
        dismissOpenItem();
    }

    public void triggerItemAction() {
        dismissOpenItem();
    }

    public void toggleSelection() {
        dismissOpenItem();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Stale gesture state is dropped first, so a missed UP or CANCEL cannot leak into
                // this gesture.
                clearTouch();
                if (!swipeEnabled) {
                    return false;
                }
                View row = rowAt((int) event.getX(), (int) event.getY());
                // A tap on the strip a wholly slid row reveals runs that row's action.
                if (row == null && openRow != null && event.getY() >= openRow.getTop() && event.getY() < openRow.getBottom()) {
                    dismissOpenItem();
                    return true;
                }
                if (row == null) {
                    return false;
                }
                int position = list.getChildPosition(row);
                // The open row may always be grabbed to drag it shut; any other row needs an
                // adapter position and canSwipe approval.
                if (row != openRow && (position < 0 || !callback.canSwipe(position))) {
                    return false;
                }
                downRow = row;
                downPosition = position;
                downX = event.getRawX();
                downY = event.getRawY();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                // DOWN is never consumed, so the list can still scroll and rows still get taps
                // until a swipe is recognised.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || downRow == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // Mostly horizontal means vertical travel under half the horizontal: with
                // touchSlop 8, a move of 20 px across and 9 down starts a swipe, but 20 across and
                // 11 down does not.
                if (!swiping && swipeEnabled && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Asks the list's ancestors not to intercept the rest of this gesture.
                    list.requestDisallowInterceptTouchEvent(true);
                    if (openRow != null && openRow != downRow) {
                        // Keeps a single row open: starting a swipe on another row closes the
                        // first.
                        reset();
                    }
                }
                if (swiping) {
                    // The offset counts from where the row rested: dragging an open row 50 px
                    // right with a reveal width of 270 puts it at -220.
                    front(downRow).setTranslationX(clamp(startOffset() + deltaX));
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null || downRow == null) {
                    return false;
                }
                boolean wasSwiping = swiping;
                if (swiping) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    float offset = clamp(startOffset() + event.getRawX() - downX);
                    // A fling above the threshold that is more horizontal than vertical opens the
                    // row on leftward velocity. Otherwise position decides: with a reveal width of
                    // 270, the row opens when released beyond -135.
                    boolean open = Math.abs(velocityX) > minFlingVelocity && Math.abs(velocityX) > Math.abs(velocityTracker.getYVelocity())
                            ? velocityX < 0
                            : offset < -revealWidth() / 2f;
                    if (open) {
                        front(downRow).animate().translationX(-revealWidth()).setDuration(ANIMATION_MILLIS);
                        openRow = downRow;
                        openPosition = downPosition;
                    } else {
                        front(downRow).animate().translationX(0).setDuration(ANIMATION_MILLIS);
                        if (openRow == downRow) {
                            openRow = null;
                            openPosition = -1;
                        }
                    }
                }
                clearTouch();
                // UP is consumed only when it ends a swipe, so a plain tap still reaches the list.
                return wasSwiping;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (swiping && downRow != null) {
                    // A cancelled swipe returns the row to where it started, open or shut, and
                    // leaves the open record unchanged.
                    front(downRow).animate().translationX(startOffset()).setDuration(ANIMATION_MILLIS);
                }
                clearTouch();
                return false;
            }
            default:
                return false;
        }
    }

    private float startOffset() {
        return downRow != null && downRow == openRow ? -revealWidth() : 0;
    }

    private float clamp(float offset) {
        return Math.max(-revealWidth(), Math.min(0, offset));
    }

    private View rowAt(int x, int y) {
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View child = list.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Recycles the tracker and forgets the pressed row; the open row is kept.
     */
    private void clearTouch() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        downRow = null;
        downPosition = -1;
        swiping = false;
    }
}
