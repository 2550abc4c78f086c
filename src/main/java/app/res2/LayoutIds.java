package app.res2;

/**
 * Non-final static ints, read at runtime, not usable as case labels, and changed for every reader
 * by any assignment.
 */
public abstract class LayoutIds {
    /**
     * Upper-case names have at most suffix 1, unlike lower-case a–j.
     */
    public static int layout_A = 2131558462;
    public static int layout_A0 = 2131558539;
    public static int layout_A1 = 2131558643;
    public static int layout_B = 2131558463;
    public static int layout_B0 = 2131558540;
    public static int layout_B1 = 2131558644;
    public static int layout_C = 2131558464;
    public static int layout_C0 = 2131558541;
    public static int layout_C1 = 2131558645;
    public static int layout_D = 2131558466;
    public static int layout_D0 = 2131558542;
    public static int layout_D1 = 2131558646;
    public static int layout_E = 2131558468;
    public static int layout_E0 = 2131558547;
    public static int layout_E1 = 2131558647;
    public static int layout_F = 2131558470;
    public static int layout_F0 = 2131558548;
    public static int layout_F1 = 2131558649;
    public static int layout_G = 2131558471;
    public static int layout_G0 = 2131558549;
    public static int layout_G1 = 2131558650;
    public static int layout_H = 2131558473;
    public static int layout_H0 = 2131558550;
    public static int layout_H1 = 2131558651;
    public static int layout_I = 2131558474;
    public static int layout_I0 = 2131558552;
    public static int layout_I1 = 2131558652;
    public static int layout_J = 2131558475;
    public static int layout_J0 = 2131558553;
    public static int layout_J1 = 2131558653;
    public static int layout_K = 2131558476;
    public static int layout_K0 = 2131558554;
    public static int layout_K1 = 2131558654;
    public static int layout_L = 2131558477;
    public static int layout_L0 = 2131558555;
    public static int layout_L1 = 2131558656;
    public static int layout_M = 2131558478;
    public static int layout_M0 = 2131558558;
    public static int layout_M1 = 2131558657;
    public static int layout_N = 2131558479;
    public static int layout_N0 = 2131558559;
    public static int layout_N1 = 2131558658;
    public static int layout_O = 2131558480;
    public static int layout_O0 = 2131558561;
    public static int layout_O1 = 2131558659;
    public static int layout_P = 2131558481;
    public static int layout_P0 = 2131558562;
    public static int layout_P1 = 2131558660;
    public static int layout_Q = 2131558482;
    public static int layout_Q0 = 2131558563;
    public static int layout_Q1 = 2131558661;
    public static int layout_R = 2131558483;
    public static int layout_R0 = 2131558564;
    public static int layout_R1 = 2131558662;
    /**
     * Values jump here: layout_S 2131558484 is followed by layout_T 2131558501, so no field lies
     * between them. Never step from one id to the next by adding one.
     */
    public static int layout_S = 2131558484;
    public static int layout_S0 = 2131558565;
    public static int layout_S1 = 2131558663;
    public static int layout_T = 2131558501;
    public static int layout_T0 = 2131558566;
    public static int layout_T1 = 2131558667;
    public static int layout_U = 2131558502;
    public static int layout_U0 = 2131558609;
    public static int layout_U1 = 2131558668;
    public static int layout_V = 2131558503;
    public static int layout_V0 = 2131558610;
    public static int layout_V1 = 2131558669;
    public static int layout_W = 2131558504;
    public static int layout_W0 = 2131558612;
    public static int layout_W1 = 2131558689;
    public static int layout_X = 2131558505;
    public static int layout_X0 = 2131558613;
    public static int layout_X1 = 2131558697;
    public static int layout_Y = 2131558506;
    public static int layout_Y0 = 2131558614;
    public static int layout_Y1 = 2131558698;
    public static int layout_Z = 2131558508;
    public static int layout_Z0 = 2131558615;
    public static int layout_Z1 = 2131558700;
    /**
     * Values rise in name order a–z, A–Z, a0–z0, A0–Z0, a1–z1, A1–Z1, a2–j2. For example, layout_z
     * 2131558461 is followed by layout_A 2131558462.
     */
    public static int layout_a = 2131558429;
    public static int layout_a0 = 2131558509;
    public static int layout_a1 = 2131558616;
    public static int layout_a2 = 2131558707;
    public static int layout_b = 2131558430;
    public static int layout_b0 = 2131558510;
    public static int layout_b1 = 2131558617;
    public static int layout_b2 = 2131558708;
    public static int layout_c = 2131558431;
    public static int layout_c0 = 2131558511;
    public static int layout_c1 = 2131558618;
    public static int layout_c2 = 2131558709;
    public static int layout_d = 2131558432;
    public static int layout_d0 = 2131558512;
    public static int layout_d1 = 2131558619;
    public static int layout_d2 = 2131558710;
    public static int layout_e = 2131558433;
    public static int layout_e0 = 2131558513;
    public static int layout_e1 = 2131558620;
    public static int layout_e2 = 2131558711;
    public static int layout_f = 2131558434;
    public static int layout_f0 = 2131558515;
    public static int layout_f1 = 2131558622;
    public static int layout_f2 = 2131558712;
    public static int layout_g = 2131558435;
    public static int layout_g0 = 2131558516;
    public static int layout_g1 = 2131558623;
    public static int layout_g2 = 2131558713;
    public static int layout_h = 2131558436;
    public static int layout_h0 = 2131558517;
    public static int layout_h1 = 2131558624;
    public static int layout_h2 = 2131558714;
    public static int layout_i = 2131558438;
    public static int layout_i0 = 2131558518;
    public static int layout_i1 = 2131558625;
    public static int layout_i2 = 2131558719;
    public static int layout_j = 2131558439;
    public static int layout_j0 = 2131558519;
    public static int layout_j1 = 2131558626;
    public static int layout_j2 = 2131558720;
    /**
     * Lower-case letters from k onward stop at suffix 1; only a–j carry a "2" field.
     */
    public static int layout_k = 2131558440;
    public static int layout_k0 = 2131558522;
    public static int layout_k1 = 2131558627;
    public static int layout_l = 2131558441;
    public static int layout_l0 = 2131558523;
    public static int layout_l1 = 2131558628;
    public static int layout_m = 2131558442;
    public static int layout_m0 = 2131558524;
    public static int layout_m1 = 2131558629;
    public static int layout_n = 2131558443;
    public static int layout_n0 = 2131558525;
    public static int layout_n1 = 2131558630;
    public static int layout_o = 2131558444;
    public static int layout_o0 = 2131558526;
    public static int layout_o1 = 2131558631;
    public static int layout_p = 2131558445;
    public static int layout_p0 = 2131558527;
    public static int layout_p1 = 2131558632;
    public static int layout_q = 2131558449;
    public static int layout_q0 = 2131558528;
    public static int layout_q1 = 2131558633;
    public static int layout_r = 2131558452;
    public static int layout_r0 = 2131558529;
    public static int layout_r1 = 2131558634;
    public static int layout_s = 2131558453;
    public static int layout_s0 = 2131558530;
    public static int layout_s1 = 2131558635;
    public static int layout_t = 2131558454;
    public static int layout_t0 = 2131558531;
    public static int layout_t1 = 2131558636;
    public static int layout_u = 2131558455;
    public static int layout_u0 = 2131558532;
    public static int layout_u1 = 2131558637;
    public static int layout_v = 2131558457;
    public static int layout_v0 = 2131558533;
    public static int layout_v1 = 2131558638;
    public static int layout_w = 2131558458;
    public static int layout_w0 = 2131558534;
    public static int layout_w1 = 2131558639;
    public static int layout_x = 2131558459;
    public static int layout_x0 = 2131558536;
    public static int layout_x1 = 2131558640;
    public static int layout_y = 2131558460;
    public static int layout_y0 = 2131558537;
    public static int layout_y1 = 2131558641;
    public static int layout_z = 2131558461;
    public static int layout_z0 = 2131558538;
    public static int layout_z1 = 2131558642;
}
