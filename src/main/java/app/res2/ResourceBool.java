package app.res2;

/**
 * Non-final, so these two values are read at runtime, not inlined.
 */
public abstract class ResourceBool {
    public static int bool_a = 2131034114;
    public static int bool_b = 2131034117;
}
