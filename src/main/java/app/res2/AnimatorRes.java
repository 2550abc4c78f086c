/*
 * Four animator resource ids, held as fixed literals in reassignable static fields.
 */
package app.res2;

public abstract class AnimatorRes {
    public static int animator_a = 2130837520;
    public static int animator_b = 2130837521;
    public static int animator_c = 2130837522;
    public static int animator_d = 2130837523;
}
