package res;

import com.quarivo.mobilepro.R;

/**
 * Fragment transition animations. Values come from the generated R.
 */
public abstract class AnimationIds {
    public static int fragmentEnter = R.anim.fragment_enter;
    public static int fragmentExit = R.anim.fragment_exit;
    public static int fragmentPopEnter = R.anim.fragment_pop_enter;
    public static int fragmentPopExit = R.anim.fragment_pop_exit;
}
