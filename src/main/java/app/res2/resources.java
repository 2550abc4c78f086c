package app.res2;

import com.quarivo.mobilepro.R;

/**
 * Holders of named resource ids, values from the generated R.
 */
public abstract class resources {

    public abstract static class AnimRes {
        public static int record_press = R.anim.record_press;
    }

    public abstract static class StateIds {
        public static int state_button_pressed = R.attr.state_button_pressed;
    }
}
