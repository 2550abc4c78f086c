package res;

import com.quarivo.mobilepro.R;

/**
 * View ids looked up by name. Values come from the generated R.
 */
public abstract class IdRes {
    public static int searchEditText = R.id.searchEditText;
}
