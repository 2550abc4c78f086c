package app.res2;

/**
 * DrawableResources also declares drawable_a with another value (2131689473 versus 2131230814).
 * Check which class is imported before using drawable_a.
 */
public abstract class DrawableRes {
    /**
     * Non-final statics: they are read at runtime, can be reassigned, and cannot be switch case
     * labels.
     */
    public static int drawable_A = 2131230871;
    public static int drawable_A0 = 2131231028;
    /**
     * Within one letter, values grow with the suffix: A 2131230871, A0 2131231028, A1 2131231181,
     * A2 2131231348.
     */
    public static int drawable_A1 = 2131231181;
    public static int drawable_A2 = 2131231348;
    public static int drawable_B = 2131230872;
    public static int drawable_B0 = 2131231034;
    public static int drawable_B1 = 2131231184;
    public static int drawable_B2 = 2131231349;
    public static int drawable_C = 2131230873;
    public static int drawable_C0 = 2131231035;
    public static int drawable_C1 = 2131231185;
    public static int drawable_C2 = 2131231350;
    public static int drawable_D = 2131230875;
    public static int drawable_D0 = 2131231036;
    public static int drawable_D1 = 2131231186;
    public static int drawable_D2 = 2131231351;
    public static int drawable_E = 2131230876;
    public static int drawable_E0 = 2131231039;
    public static int drawable_E1 = 2131231188;
    public static int drawable_E2 = 2131231352;
    public static int drawable_F = 2131230877;
    public static int drawable_F0 = 2131231041;
    public static int drawable_F1 = 2131231189;
    public static int drawable_F2 = 2131231353;
    public static int drawable_G = 2131230878;
    public static int drawable_G0 = 2131231042;
    public static int drawable_G1 = 2131231190;
    public static int drawable_G2 = 2131231354;
    public static int drawable_H = 2131230883;
    public static int drawable_H0 = 2131231043;
    public static int drawable_H1 = 2131231193;
    public static int drawable_H2 = 2131231355;
    public static int drawable_I = 2131230887;
    public static int drawable_I0 = 2131231044;
    public static int drawable_I1 = 2131231195;
    public static int drawable_I2 = 2131231356;
    /**
     * Upper-case letters from J onward stop at suffix 1, while every lower-case letter reaches
     * suffix 2.
     */
    public static int drawable_J = 2131230900;
    public static int drawable_J0 = 2131231054;
    public static int drawable_J1 = 2131231207;
    public static int drawable_K = 2131230901;
    public static int drawable_K0 = 2131231062;
    public static int drawable_K1 = 2131231209;
    public static int drawable_L = 2131230904;
    public static int drawable_L0 = 2131231064;
    public static int drawable_L1 = 2131231212;
    public static int drawable_M = 2131230905;
    public static int drawable_M0 = 2131231068;
    public static int drawable_M1 = 2131231217;
    public static int drawable_N = 2131230906;
    public static int drawable_N0 = 2131231072;
    public static int drawable_N1 = 2131231218;
    public static int drawable_O = 2131230907;
    public static int drawable_O0 = 2131231073;
    public static int drawable_O1 = 2131231223;
    public static int drawable_P = 2131230908;
    public static int drawable_P0 = 2131231075;
    public static int drawable_P1 = 2131231225;
    public static int drawable_Q = 2131230914;
    public static int drawable_Q0 = 2131231076;
    public static int drawable_Q1 = 2131231227;
    public static int drawable_R = 2131230922;
    public static int drawable_R0 = 2131231077;
    public static int drawable_R1 = 2131231228;
    public static int drawable_S = 2131230924;
    public static int drawable_S0 = 2131231078;
    public static int drawable_S1 = 2131231242;
    public static int drawable_T = 2131230926;
    public static int drawable_T0 = 2131231079;
    public static int drawable_T1 = 2131231243;
    public static int drawable_U = 2131230928;
    public static int drawable_U0 = 2131231084;
    public static int drawable_U1 = 2131231244;
    public static int drawable_V = 2131230930;
    public static int drawable_V0 = 2131231091;
    public static int drawable_V1 = 2131231245;
    public static int drawable_W = 2131230950;
    public static int drawable_W0 = 2131231092;
    public static int drawable_W1 = 2131231246;
    public static int drawable_X = 2131230951;
    public static int drawable_X0 = 2131231093;
    public static int drawable_X1 = 2131231247;
    public static int drawable_Y = 2131230952;
    public static int drawable_Y0 = 2131231096;
    public static int drawable_Y1 = 2131231249;
    public static int drawable_Z = 2131230953;
    public static int drawable_Z0 = 2131231098;
    public static int drawable_Z1 = 2131231250;
    /**
     * Values rise in name order a–z, A–Z, a0–z0, A0–Z0, a1–z1, A1–Z1, a2–z2, A2–I2. For example,
     * drawable_z 2131230870 is followed by drawable_A 2131230871.
     */
    public static int drawable_a = 2131230814;
    public static int drawable_a0 = 2131230960;
    public static int drawable_a1 = 2131231103;
    public static int drawable_a2 = 2131231253;
    /**
     * Gaps are common, e.g. drawable_a 2131230814 + 1 = 2131230815 is drawable_b, but drawable_b +
     * 1 = 2131230816 matches no field, so offsets between names cannot be computed.
     */
    public static int drawable_b = 2131230815;
    public static int drawable_b0 = 2131230963;
    public static int drawable_b1 = 2131231107;
    public static int drawable_b2 = 2131231255;
    public static int drawable_c = 2131230817;
    public static int drawable_c0 = 2131230970;
    public static int drawable_c1 = 2131231108;
    public static int drawable_c2 = 2131231262;
    public static int drawable_d = 2131230819;
    public static int drawable_d0 = 2131230971;
    public static int drawable_d1 = 2131231110;
    public static int drawable_d2 = 2131231264;
    public static int drawable_e = 2131230820;
    public static int drawable_e0 = 2131230978;
    public static int drawable_e1 = 2131231115;
    public static int drawable_e2 = 2131231265;
    public static int drawable_f = 2131230823;
    public static int drawable_f0 = 2131230979;
    public static int drawable_f1 = 2131231117;
    public static int drawable_f2 = 2131231266;
    public static int drawable_g = 2131230824;
    public static int drawable_g0 = 2131230980;
    public static int drawable_g1 = 2131231120;
    public static int drawable_g2 = 2131231267;
    public static int drawable_h = 2131230825;
    public static int drawable_h0 = 2131230981;
    public static int drawable_h1 = 2131231125;
    public static int drawable_h2 = 2131231268;
    public static int drawable_i = 2131230834;
    public static int drawable_i0 = 2131230982;
    public static int drawable_i1 = 2131231126;
    public static int drawable_i2 = 2131231269;
    public static int drawable_j = 2131230838;
    public static int drawable_j0 = 2131230983;
    public static int drawable_j1 = 2131231127;
    public static int drawable_j2 = 2131231270;
    public static int drawable_k = 2131230844;
    public static int drawable_k0 = 2131230986;
    public static int drawable_k1 = 2131231130;
    public static int drawable_k2 = 2131231271;
    public static int drawable_l = 2131230847;
    public static int drawable_l0 = 2131230988;
    public static int drawable_l1 = 2131231131;
    public static int drawable_l2 = 2131231275;
    public static int drawable_m = 2131230848;
    public static int drawable_m0 = 2131230992;
    public static int drawable_m1 = 2131231133;
    public static int drawable_m2 = 2131231276;
    public static int drawable_n = 2131230849;
    public static int drawable_n0 = 2131230994;
    public static int drawable_n1 = 2131231134;
    public static int drawable_n2 = 2131231277;
    public static int drawable_o = 2131230850;
    public static int drawable_o0 = 2131230996;
    public static int drawable_o1 = 2131231143;
    public static int drawable_o2 = 2131231278;
    public static int drawable_p = 2131230851;
    public static int drawable_p0 = 2131230997;
    public static int drawable_p1 = 2131231150;
    public static int drawable_p2 = 2131231279;
    public static int drawable_q = 2131230852;
    public static int drawable_q0 = 2131231001;
    public static int drawable_q1 = 2131231151;
    public static int drawable_q2 = 2131231280;
    public static int drawable_r = 2131230854;
    public static int drawable_r0 = 2131231002;
    public static int drawable_r1 = 2131231153;
    public static int drawable_r2 = 2131231285;
    public static int drawable_s = 2131230861;
    public static int drawable_s0 = 2131231003;
    public static int drawable_s1 = 2131231158;
    public static int drawable_s2 = 2131231306;
    public static int drawable_t = 2131230862;
    public static int drawable_t0 = 2131231009;
    public static int drawable_t1 = 2131231164;
    public static int drawable_t2 = 2131231338;
    public static int drawable_u = 2131230863;
    public static int drawable_u0 = 2131231010;
    public static int drawable_u1 = 2131231169;
    public static int drawable_u2 = 2131231339;
    public static int drawable_v = 2131230864;
    public static int drawable_v0 = 2131231011;
    public static int drawable_v1 = 2131231172;
    public static int drawable_v2 = 2131231340;
    public static int drawable_w = 2131230865;
    public static int drawable_w0 = 2131231016;
    public static int drawable_w1 = 2131231173;
    public static int drawable_w2 = 2131231341;
    public static int drawable_x = 2131230866;
    public static int drawable_x0 = 2131231017;
    public static int drawable_x1 = 2131231176;
    public static int drawable_x2 = 2131231342;
    public static int drawable_y = 2131230867;
    public static int drawable_y0 = 2131231018;
    public static int drawable_y1 = 2131231177;
    public static int drawable_y2 = 2131231343;
    public static int drawable_z = 2131230870;
    public static int drawable_z0 = 2131231027;
    public static int drawable_z1 = 2131231178;
    public static int drawable_z2 = 2131231347;
    public static int checkedIcon = com.quarivo.mobilepro.R.drawable.checked_icon;
}
