/*
 * Four fixed integer ids held in public static, non-final fields and read by name.
 */
package app.res;

public abstract class BoolIds {

    public static int boolIdA = 2131099773;

    public static int boolIdB = 2131099901;

    public static int boolIdC = 2131099902;

    public static int boolIdD = 2131099904;
}
