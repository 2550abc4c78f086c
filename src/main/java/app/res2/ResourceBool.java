/*
 * Exposes boolean resource ids as static ints: two fixed literals and three copied from R.bool at
 * class load.
 */
package app.res2;

import com.quarivo.mobilepro.R;

public abstract class ResourceBool {
    public static int bool_a = 2131034114;
    public static int bool_b = 2131034117;
    public static int isTablet = R.bool.isTablet;
    public static int allowRotation = R.bool.allowRotation;
    public static int largeScreen = R.bool.largeScreen;
}
