/*
 * Holds four integer identifiers as public static fields of an abstract class, read by class name.
 */
package app.resources2;

public abstract class ResourceIdsG {
    public static int resIdA = 2131820768;
    public static int resIdB = 2131820769;
    public static int resIdC = 2131820770;
    public static int resIdD = 2131820772;
}
