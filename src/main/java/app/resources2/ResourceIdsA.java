/*
 * Groups integer identifiers as public static fields of an abstract class, read directly as
 * ResourceIdsA.resIdA and so on without creating an instance.
 */
package app.resources2;

public abstract class ResourceIdsA {
    /**
     * These fields are not final, so any code may reassign them, and later readers see the new
     * value.
     */
    public static int resIdA = 2131099977;
    public static int resIdB = 2131099980;
    public static int resIdC = 2131099981;
    public static int resIdD = 2131099982;
    public static int resIdE = 2131099983;
    public static int resIdF = 2131099984;
    public static int resIdG = 2131099989;
    public static int resIdH = 2131099990;
    public static int resIdI = 2131099991;
    public static int resIdJ = 2131099992;
    public static int resIdK = 2131099994;
    public static int resIdL = 2131099995;
    public static int resIdM = 2131099996;
    public static int resIdN = 2131099998;
}
