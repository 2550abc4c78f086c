package app.res2;

import com.quarivo.mobilepro.R;

/**
 * Style resources read by name. Values come from the generated R.
 */
public abstract class StyleRes {
    public static int error_text_xhigh = R.style.error_text_xhigh;
    public static int chip_style = R.style.chip_style;
}
