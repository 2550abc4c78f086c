/*
 * One fixed layout id held in a public static, non-final field.
 */
package app.res;

public abstract class LayoutIds {

    public static int layoutIdA = 2131427330;
}
