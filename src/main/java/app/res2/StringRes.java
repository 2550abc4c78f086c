/*
 * Copies string resource ids out of the generated R into fields that other code reads by these
 * names; each field holds an int id, which still has to be resolved through the resources to get
 * the text.
 */
package app.res2;

import com.quarivo.mobilepro.R;

/**
 * String resources read by name. Values come from the generated R.
 */
public abstract class StringRes {
    public static int appName = R.string.appName;
    /**
     * The nine dark rating colour strings are listed in alphabetical, not numeric, order.
     */
    public static int dark_rating_color_eight = R.string.dark_rating_color_eight;
    public static int dark_rating_color_five = R.string.dark_rating_color_five;
    public static int dark_rating_color_four = R.string.dark_rating_color_four;
    public static int dark_rating_color_nine = R.string.dark_rating_color_nine;
    public static int dark_rating_color_one = R.string.dark_rating_color_one;
    public static int dark_rating_color_seven = R.string.dark_rating_color_seven;
    public static int dark_rating_color_six = R.string.dark_rating_color_six;
    public static int dark_rating_color_three = R.string.dark_rating_color_three;
    public static int dark_rating_color_two = R.string.dark_rating_color_two;
    public static int drawerClose = R.string.drawerClose;
    public static int drawerOpen = R.string.drawerOpen;
    public static int playback_error = R.string.playback_error;
    public static int search_hint = R.string.search_hint;
}
