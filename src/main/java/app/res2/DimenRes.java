package app.res2;

public abstract class DimenRes {
    public static int dimen_a = 2131165287;
    public static int dimen_b = 2131165288;
    public static int dimen_c = 2131165545;
    public static int dimen_d = 2131165546;
    public static int dimen_e = 2131165550;
}
