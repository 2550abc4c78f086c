/*
 * One fixed integer id held in a public static, non-final field.
 */
package app.res;

public abstract class IntegerIds {

    public static int integerIdA = 2131231215;
}
