package touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user drag a view with one finger: the view follows the finger by changing its
 * translation, so a zoomed image can be panned to reach any part of it.
 */
public class ViewTouchListener implements View.OnTouchListener {

    private final View view;
    private float lastX;
    private float lastY;

    public ViewTouchListener(View view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getPointerCount() > 1) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                v.performClick();
                return true;
            default:
                return false;
        }
    }
}
