/*
 * Exposes two anim resource ids as static ints, one a literal and one read from R.anim.fade.
 */
package app.res2;

import com.quarivo.mobilepro.R;

public abstract class AnimRes {
    public static int anim_a = 2130771997;
    public static int fade = R.anim.fade;
}
