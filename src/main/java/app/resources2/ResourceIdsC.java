/*
 * Holds two integer identifiers, resIdA and resIdB, as public static fields.
 */
package app.resources2;

public abstract class ResourceIdsC {
    public static int resIdA = 2131231322;
    public static int resIdB = 2131231323;
}
