/*
 * Fourteen fixed string ids held in public static, non-final int fields and read by name.
 */
package app.res;

public abstract class StringIds {

    public static int stringIdA = 2131558487;

    public static int stringIdB = 2131558488;

    public static int stringIdC = 2131558489;

    public static int stringIdD = 2131558490;

    public static int stringIdE = 2131558491;

    /**
     * The values step up by one from stringIdA to stringIdL, except at this point, where the
     * number between stringIdE and stringIdF has no field. stringIdM and stringIdN then form a
     * separate pair.
     */
    public static int stringIdF = 2131558493;

    public static int stringIdG = 2131558494;

    public static int stringIdH = 2131558495;

    public static int stringIdI = 2131558496;

    public static int stringIdJ = 2131558497;

    public static int stringIdK = 2131558498;

    public static int stringIdL = 2131558499;

    public static int stringIdM = 2131558583;

    public static int stringIdN = 2131558584;
}
