/*
 * Holds four integer identifiers as public static fields of an abstract class, read by class name.
 */
package app.resources2;

public abstract class ResourceIdsE {
    public static int resIdA = 2131558674;
    public static int resIdB = 2131558675;
    public static int resIdC = 2131558676;
    public static int resIdD = 2131558680;
}
