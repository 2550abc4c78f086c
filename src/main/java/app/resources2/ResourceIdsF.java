/*
 * Holds a single integer identifier, resIdA, as a public static field.
 */
package app.resources2;

public abstract class ResourceIdsF {
    public static int resIdA = 2131623959;
}
