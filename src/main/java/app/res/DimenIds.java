/*
 * Twelve fixed literal ids plus three copied from the generated R.dimen class, all in public
 * static, non-final int fields.
 */
package app.res;

import com.quarivo.mobilepro.R;

public abstract class DimenIds {

    public static int dimenIdA = 2131165322;

    public static int dimenIdB = 2131165332;

    public static int dimenIdC = 2131165337;

    public static int dimenIdD = 2131165345;

    public static int dimenIdE = 2131165346;

    public static int dimenIdF = 2131165349;

    public static int dimenIdG = 2131165351;

    public static int dimenIdH = 2131165352;

    public static int dimenIdI = 2131165504;

    public static int dimenIdJ = 2131165507;

    public static int dimenIdK = 2131165509;

    public static int dimenIdL = 2131165510;

    /**
     * These three take the R.dimen values when the class initializes. Reassigning one of them
     * later leaves the generated constant unchanged.
     */
    public static int segmentStrokeWidth = R.dimen.segmentStrokeWidth;

    public static int segmentCornerRadius = R.dimen.segmentCornerRadius;

    public static int sectionHeaderMargin = R.dimen.sectionHeaderMargin;
}
