package setup;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window setup shared by the entry screens: the window resizes for the soft keyboard, so the fields of
 * the access code and login forms stay in view while typing.
 */
public final class ActivitySetup {
    private ActivitySetup() {
    }

    public static void apply(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
