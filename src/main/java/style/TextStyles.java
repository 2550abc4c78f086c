package style;

import com.quarivo.mobilepro.R;

/**
 * Text appearance styles. Values come from the generated R.
 */
public abstract class TextStyles {
    public static int textAppearance = R.style.textAppearance;
}
