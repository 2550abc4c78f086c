/*
 * Stand-in for the photoeditor library (ja.burhanrashid52.photoeditor), which the Maven mirror does not serve.
 * Own code with only the members app/editor/ImageEditorFragment.kt calls; not the library's source.
 */
package ja.burhanrashid52.photoeditor;

import android.graphics.ColorMatrix;

/** Colour filters; each one is a colour matrix applied to the photo's bitmap. */
public enum PhotoFilter {
    NONE,
    BLACK_WHITE,
    GRAY_SCALE,
    SEPIA,
    NEGATIVE,
    BRIGHTNESS,
    CONTRAST,
    SATURATE,
    TEMPERATURE,
    TINT;

    /** The matrix of this filter, or null for NONE. */
    ColorMatrix matrix() {
        ColorMatrix m = new ColorMatrix();
        switch (this) {
            case NONE:
                return null;
            case GRAY_SCALE:
                m.setSaturation(0f);
                return m;
            case BLACK_WHITE: {
                // grey, then a steep contrast around the middle
                m.setSaturation(0f);
                float c = 3f, t = -255f * (c - 1f) / 2f;
                m.postConcat(new ColorMatrix(new float[]{c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0}));
                return m;
            }
            case SEPIA:
                m.setSaturation(0f);
                m.postConcat(new ColorMatrix(new float[]{1f, 0, 0, 0, 40, 0, 1f, 0, 0, 20, 0, 0, 0.8f, 0, -10, 0, 0, 0, 1, 0}));
                return m;
            case NEGATIVE:
                m.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                return m;
            case BRIGHTNESS:
                m.set(new float[]{1, 0, 0, 0, 40, 0, 1, 0, 0, 40, 0, 0, 1, 0, 40, 0, 0, 0, 1, 0});
                return m;
            case CONTRAST: {
                float c = 1.5f, t = -255f * (c - 1f) / 2f;
                m.set(new float[]{c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0});
                return m;
            }
            case SATURATE:
                m.setSaturation(1.8f);
                return m;
            case TEMPERATURE:
                m.set(new float[]{1.1f, 0, 0, 0, 15, 0, 1, 0, 0, 0, 0, 0, 0.9f, 0, -15, 0, 0, 0, 1, 0});
                return m;
            case TINT:
                m.set(new float[]{1, 0, 0, 0, 20, 0, 0.9f, 0, 0, 0, 0, 0, 1, 0, 20, 0, 0, 0, 1, 0});
                return m;
            default:
                return null;
        }
    }
}
