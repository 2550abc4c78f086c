/*
 * Holds ten integer identifiers, resIdA through resIdJ, as non-final public static fields of an
 * abstract class, read by class name.
 */
package app.resources2;

public abstract class ResourceIdsB {
    public static int resIdA = 2131165570;
    public static int resIdB = 2131165571;
    public static int resIdC = 2131165573;
    public static int resIdD = 2131165574;
    public static int resIdE = 2131165575;
    public static int resIdF = 2131165578;
    public static int resIdG = 2131165581;
    public static int resIdH = 2131165586;
    public static int resIdI = 2131165590;
    public static int resIdJ = 2131165591;
}
