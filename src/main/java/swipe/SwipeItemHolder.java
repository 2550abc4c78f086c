/*
 * Adapts a RecyclerView to SwipeItem by passing each call straight to the wrapped view, so
 * AssetRepository can walk its attached children and look up their adapter positions.
 */
package swipe;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView seen as a SwipeItem.
 */
public class SwipeItemHolder implements SwipeItem {
    private final RecyclerView recyclerView;

    public SwipeItemHolder(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public Context getContext() {
        return recyclerView.getContext();
    }

    @Override
    public int getWidth() {
        return recyclerView.getWidth();
    }

    @Override
    public int getChildCount() {
        return recyclerView.getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        return recyclerView.getChildAt(index);
    }

    @Override
    public int getChildPosition(View child) {
        // RecyclerView.NO_POSITION is -1, so a view without an adapter position returns the -1
        // that SwipeItem promises.
        return recyclerView.getChildAdapterPosition(child);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        recyclerView.requestDisallowInterceptTouchEvent(disallow);
    }
}
