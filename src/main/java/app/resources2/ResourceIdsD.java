/*
 * Holds integer identifiers as non-final public static fields of an abstract class, read directly
 * by class name.
 */
package app.resources2;

public abstract class ResourceIdsD {
    /**
     * Field order does not follow value order: resIdUpperA is declared first but holds the largest
     * value here, so look fields up by name.
     */
    public static int resIdUpperA = 2131363414;
    public static int resIdA = 2131362285;
    public static int resIdB = 2131362515;
    public static int resIdC = 2131362516;
    public static int resIdD = 2131362517;
    public static int resIdE = 2131362518;
    public static int resIdF = 2131362519;
    public static int resIdG = 2131362669;
    public static int resIdH = 2131362671;
    public static int resIdI = 2131362672;
    public static int resIdJ = 2131362794;
    public static int resIdK = 2131362801;
    public static int resIdL = 2131362976;
    public static int resIdM = 2131362998;
    public static int resIdN = 2131363082;
    public static int resIdO = 2131363083;
    public static int resIdP = 2131363084;
    public static int resIdQ = 2131363154;
    public static int resIdR = 2131363155;
    public static int resIdS = 2131363156;
    public static int resIdT = 2131363170;
    public static int resIdU = 2131363171;
    public static int resIdV = 2131363306;
    public static int resIdW = 2131363307;
    public static int resIdX = 2131363308;
    public static int resIdY = 2131363361;
    public static int resIdZ = 2131363413;
}
