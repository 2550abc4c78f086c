/*
 * Eleven fixed color ids held in public static, non-final int fields and read by name.
 */
package app.res;

public abstract class ColorIds {

    public static int colorIdA = 2131886401;

    public static int colorIdB = 2131886462;

    public static int colorIdC = 2131886507;

    public static int colorIdD = 2131886628;

    public static int colorIdE = 2131886633;

    public static int colorIdF = 2131886634;

    public static int colorIdG = 2131886636;

    public static int colorIdH = 2131886637;

    public static int colorIdI = 2131886643;

    public static int colorIdJ = 2131886658;

    /**
     * Field order does not follow value order: colorIdK is smaller than colorIdJ.
     */
    public static int colorIdK = 2131886654;
}
