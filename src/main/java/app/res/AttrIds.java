/*
 * Sixteen fixed literal ids plus two fields copied from generated R classes, all public static and
 * non-final. The literal values reappear inside StyleableIds arrays: attrIdI and attrIdJ make up
 * styleableK1b, and attrIdK through attrIdN make up styleableN.
 */
package app.res;

import com.quarivo.mobilepro.R;

public abstract class AttrIds {

    public static int attrIdA = 2130968662;

    public static int attrIdB = 2130968741;

    public static int attrIdC = 2130968755;

    public static int attrIdD = 2130968789;

    public static int attrIdE = 2130968792;

    public static int attrIdF = 2130968956;

    public static int attrIdG = 2130969265;

    public static int attrIdH = 2130969309;

    public static int attrIdI = 2130969494;

    public static int attrIdJ = 2130969495;

    public static int attrIdK = 2130969533;

    public static int attrIdL = 2130969534;

    public static int attrIdM = 2130969535;

    public static int attrIdN = 2130969536;

    public static int attrIdO = 2130969582;

    public static int attrIdP = 2130969623;

    /**
     * Takes the app's generated R.attr value when the class initializes, unlike the literal fields
     * above.
     */
    public static int checkedState = R.attr.checkedState;

    /**
     * Comes from the platform's android.R.attr rather than the app's own R class.
     */
    public static int state_checked = android.R.attr.state_checked;
}
