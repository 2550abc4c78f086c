/*
 * Exposes dimension resource ids as public static ints that any caller may reassign; the first
 * five are fixed literals, and the rest copy R.dimen values at class initialization.
 */
package app.res2;

import com.quarivo.mobilepro.R;

public abstract class DimenRes {
    public static int dimen_a = 2131165287;
    public static int dimen_b = 2131165288;
    public static int dimen_c = 2131165545;
    public static int dimen_d = 2131165546;
    public static int dimen_e = 2131165550;
    public static int defaultStrokeWidth = R.dimen.defaultStrokeWidth;
    public static int initialCornerRadius = R.dimen.initialCornerRadius;
    public static int defaultCornerRadius = R.dimen.defaultCornerRadius;
    public static int item_spacing = R.dimen.item_spacing;
}
