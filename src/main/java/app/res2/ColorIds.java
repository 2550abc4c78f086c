package app.res2;

/**
 * Non-final statics, so none of these can be a switch case label.
 */
public abstract class ColorIds {
    /**
     * Upper- and lower-case names are distinct fields with distinct values.
     */
    public static int color_A = 2131099712;
    public static int color_A0 = 2131099956;
    public static int color_B = 2131099713;
    public static int color_B0 = 2131099958;
    public static int color_C = 2131099715;
    public static int color_C0 = 2131099968;
    public static int color_D = 2131099724;
    public static int color_D0 = 2131099975;
    public static int color_E = 2131099731;
    /**
     * Only A0–J0 exist among upper-case "0" names, while every lower-case letter has one.
     */
    public static int color_E0 = 2131100001;
    public static int color_F = 2131099733;
    public static int color_F0 = 2131100002;
    public static int color_G = 2131099734;
    public static int color_G0 = 2131100003;
    public static int color_H = 2131099735;
    public static int color_H0 = 2131100004;
    public static int color_I = 2131099743;
    public static int color_I0 = 2131100005;
    public static int color_J = 2131099744;
    public static int color_J0 = 2131100006;
    public static int color_K = 2131099745;
    public static int color_L = 2131099746;
    public static int color_M = 2131099751;
    public static int color_N = 2131099753;
    public static int color_O = 2131099754;
    public static int color_P = 2131099766;
    public static int color_Q = 2131099784;
    public static int color_R = 2131099787;
    public static int color_S = 2131099793;
    public static int color_T = 2131099796;
    public static int color_U = 2131099799;
    public static int color_V = 2131099800;
    public static int color_W = 2131099801;
    public static int color_X = 2131099804;
    public static int color_Y = 2131099805;
    public static int color_Z = 2131099806;
    /**
     * Values rise in name order a–z, A–Z, a0–z0, A0–J0. For example, color_z 2131099711 is
     * followed by color_A 2131099712.
     */
    public static int color_a = 2131099648;
    public static int color_a0 = 2131099807;
    public static int color_b = 2131099649;
    public static int color_b0 = 2131099810;
    public static int color_c = 2131099677;
    public static int color_c0 = 2131099811;
    public static int color_d = 2131099678;
    public static int color_d0 = 2131099812;
    public static int color_e = 2131099679;
    public static int color_e0 = 2131099813;
    public static int color_f = 2131099680;
    public static int color_f0 = 2131099817;
    public static int color_g = 2131099685;
    public static int color_g0 = 2131099818;
    public static int color_h = 2131099687;
    public static int color_h0 = 2131099821;
    public static int color_i = 2131099688;
    public static int color_i0 = 2131099822;
    public static int color_j = 2131099689;
    public static int color_j0 = 2131099905;
    public static int color_k = 2131099690;
    public static int color_k0 = 2131099910;
    public static int color_l = 2131099691;
    public static int color_l0 = 2131099911;
    public static int color_m = 2131099692;
    public static int color_m0 = 2131099912;
    public static int color_n = 2131099693;
    public static int color_n0 = 2131099913;
    public static int color_o = 2131099694;
    public static int color_o0 = 2131099926;
    public static int color_p = 2131099695;
    public static int color_p0 = 2131099932;
    public static int color_q = 2131099696;
    public static int color_q0 = 2131099934;
    /**
     * Values are not contiguous: color_q 2131099696 + 1 = 2131099697 is color_r, but color_s
     * 2131099698 + 1 matches no field. Never derive one field from another by offset.
     */
    public static int color_r = 2131099697;
    public static int color_r0 = 2131099936;
    public static int color_s = 2131099698;
    public static int color_s0 = 2131099938;
    public static int color_t = 2131099704;
    public static int color_t0 = 2131099939;
    public static int color_u = 2131099705;
    public static int color_u0 = 2131099940;
    public static int color_v = 2131099706;
    public static int color_v0 = 2131099941;
    public static int color_w = 2131099707;
    public static int color_w0 = 2131099942;
    public static int color_x = 2131099708;
    public static int color_x0 = 2131099943;
    public static int color_y = 2131099709;
    public static int color_y0 = 2131099946;
    public static int color_z = 2131099711;
    public static int color_z0 = 2131099947;
}
