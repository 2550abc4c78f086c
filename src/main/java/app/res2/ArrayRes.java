package app.res2;

/**
 * Not a constant expression, so it cannot serve as a case label.
 */
public abstract class ArrayRes {
    public static int array_a = 2130903040;
}
