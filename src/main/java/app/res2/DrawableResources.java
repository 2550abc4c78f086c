/*
 * Exposes two drawable resource ids as static ints: one literal, one from
 * R.drawable.notificationIcon.
 */
package app.res2;

import com.quarivo.mobilepro.R;

public abstract class DrawableResources {
    public static int drawable_a = 2131689473;
    public static int notificationIcon = R.drawable.notificationIcon;
}
