package app.res2;

/**
 * Non-final field: a write here changes what every later read sees.
 */
public abstract class AnimRes {
    public static int anim_a = 2130771997;
}
