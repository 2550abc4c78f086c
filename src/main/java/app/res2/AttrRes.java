/*
 * Exposes two attribute resource ids as static ints, both fixed literals.
 */
package app.res2;

public abstract class AttrRes {
    public static int attr_a = 2130968644;
    public static int attr_b = 2130969532;
}
