/*
 * Holds one public, mutable static int layout resource id.
 */
package app.ids;

public abstract class LayoutIds {
    public static int layoutResId = 2130968709;
}
