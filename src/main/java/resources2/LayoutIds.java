/*
 * Holds one numeric id in a public static field that is not final.
 */
package resources2;

public abstract class LayoutIds {
    public static int layoutId = 2131230931;
}
