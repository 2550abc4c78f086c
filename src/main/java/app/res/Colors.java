package app.res;

import com.quarivo.mobilepro.R;

/**
 * Colours read by name. Values come from the generated R.
 */
public abstract class Colors {
    public static int colorTextPrimary = R.color.colorTextPrimary;
    public static int colorAccent = R.color.colorAccent;
}
