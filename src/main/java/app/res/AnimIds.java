/*
 * Three fixed integer ids held in public static, non-final fields and read by name.
 */
package app.res;

public abstract class AnimIds {

    public static int animIdA = 2131820613;

    public static int animIdB = 2131820614;

    public static int animIdC = 2131820732;
}
