package app.graphics;

import android.graphics.drawable.GradientDrawable;

/**
 * Rounded badge background of the rating and status counters (risk assessment list, incident
 * list): a left-to-right blend of the five colours (all five equal gives a solid badge), corners
 * of the given radius, and an outline of strokeWidth pixels in the last colour when it is above 0.
 */
public class RatingStyle extends GradientDrawable {

    public RatingStyle(int color1, int color2, int color3, int color4, int color5, float cornerRadius, int strokeWidth) {
        super(Orientation.LEFT_RIGHT, new int[]{color1, color2, color3, color4, color5});
        setShape(RECTANGLE);
        setCornerRadius(cornerRadius);
        if (strokeWidth > 0) {
            setStroke(strokeWidth, color5);
        }
    }
}
