/*
 * Holds fifteen numeric ids in public static fields that are not final, so any code can reassign
 * them at runtime. Values rise by one from A to O, except for one value skipped between H and I.
 */
package resources2;

public abstract class StringIds {
    public static int stringIdA = 2131820617;
    public static int stringIdB = 2131820618;
    public static int stringIdC = 2131820619;
    public static int stringIdD = 2131820620;
    public static int stringIdE = 2131820621;
    public static int stringIdF = 2131820622;
    public static int stringIdG = 2131820623;
    public static int stringIdH = 2131820624;
    public static int stringIdI = 2131820626;
    public static int stringIdJ = 2131820627;
    public static int stringIdK = 2131820628;
    public static int stringIdL = 2131820629;
    public static int stringIdM = 2131820630;
    public static int stringIdN = 2131820631;
    public static int stringIdO = 2131820632;
}
