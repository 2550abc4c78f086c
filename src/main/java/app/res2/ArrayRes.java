/*
 * Exposes two array resource ids as static ints: one literal, one copied from R.array.codePoints.
 */
package app.res2;

import com.quarivo.mobilepro.R;

public abstract class ArrayRes {
    public static int array_a = 2130903040;
    public static int codePoints = R.array.codePoints;
}
