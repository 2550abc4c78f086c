package app.res;

/**
 * Values rise with declaration order; being non-final, none can serve as a case label.
 */
public abstract class ViewIds {

    public static int viewIdA = 2131362286;

    public static int viewIdB = 2131362320;

    public static int viewIdC = 2131362322;

    public static int viewIdD = 2131362323;

    public static int viewIdE = 2131363060;

    public static int viewIdF = 2131363061;

    public static int viewIdG = 2131363158;

    public static int viewIdH = 2131363159;

    public static int viewIdI = 2131363160;

    public static int viewIdJ = 2131363176;
}
