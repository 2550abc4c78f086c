/*
 * Holds one public, mutable static int string resource id.
 */
package app.ids;

public abstract class StringIds {
    public static int stringResId = 2131886279;
}
