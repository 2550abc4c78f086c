package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.widget.EditText;

/**
 * Screen-density conversion and small view helpers for the form controls.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /** Converts density-independent pixels to pixels on this screen. */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** Lets the user type into the field, or makes it read-only (still selectable, no keyboard). */
    public static void setInputEnabled(EditText editText, boolean enabled) {
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
        editText.setCursorVisible(enabled);
        editText.setLongClickable(enabled);
        if (!enabled) {
            editText.clearFocus();
        }
    }

    /** Makes the field editable or read-only, as setInputEnabled does. */
    public static void setEditable(EditText editText, boolean editable) {
        setInputEnabled(editText, editable);
    }

    /** The drawable resource id for a drawable's name (as sent in form layouts), or 0 when none. */
    public static int getDrawableId(String name, Context context) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
