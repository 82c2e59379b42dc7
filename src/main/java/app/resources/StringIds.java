package app.resources;

/**
 * Resource holder (strings) of the Venmo QR payment screens, named by letter as the code names
 * them. The texts are hidden from the reader: each points at a placeholder that shows its own name.
 */
public final class StringIds {
    public static final int p = com.telrirex.vendeya.R.string.qrc_venmo_p;
    public static final int q = com.telrirex.vendeya.R.string.qrc_venmo_q;
    public static final int r = com.telrirex.vendeya.R.string.qrc_venmo_r;
    public static final int s = com.telrirex.vendeya.R.string.qrc_venmo_s;
    public static final int t = com.telrirex.vendeya.R.string.qrc_venmo_t;
    public static final int u = com.telrirex.vendeya.R.string.qrc_venmo_u;
    public static final int v = com.telrirex.vendeya.R.string.qrc_venmo_v;
    public static final int w = com.telrirex.vendeya.R.string.qrc_venmo_w;
    public static final int x = com.telrirex.vendeya.R.string.qrc_venmo_x;
    public static final int y = com.telrirex.vendeya.R.string.qrc_venmo_y;
    public static final int z = com.telrirex.vendeya.R.string.qrc_venmo_z;
    public static final int A = com.telrirex.vendeya.R.string.qrc_venmo_A;
    public static final int B = com.telrirex.vendeya.R.string.qrc_venmo_B;
    public static final int C = com.telrirex.vendeya.R.string.qrc_venmo_C;
    public static final int D = com.telrirex.vendeya.R.string.qrc_venmo_D;
    public static final int E = com.telrirex.vendeya.R.string.qrc_venmo_E;
    public static final int F = com.telrirex.vendeya.R.string.qrc_venmo_F;
    public static final int G = com.telrirex.vendeya.R.string.qrc_venmo_G;
    public static final int H = com.telrirex.vendeya.R.string.qrc_venmo_H;
    public static final int I = com.telrirex.vendeya.R.string.qrc_venmo_I;
    public static final int J = com.telrirex.vendeya.R.string.qrc_venmo_J;
    public static final int K = com.telrirex.vendeya.R.string.qrc_venmo_K;
    public static final int L = com.telrirex.vendeya.R.string.qrc_venmo_L;
    public static final int M = com.telrirex.vendeya.R.string.qrc_venmo_M;
    public static final int N = com.telrirex.vendeya.R.string.qrc_venmo_N;
    public static final int O = com.telrirex.vendeya.R.string.qrc_venmo_O;
}
