package x6;



/**
 * Resource holder (strings) of the QR payment screens, named by letter as the code names it. The
 * texts are hidden from the reader: each points at a placeholder that shows its own name.
 */
public final class b_2 {
    public static final int w = com.telrirex.vendeya.R.string.qrc_b_w;
    public static final int x = com.telrirex.vendeya.R.string.qrc_b_x;
    public static final int y = com.telrirex.vendeya.R.string.qrc_b_y;
    public static final int z = com.telrirex.vendeya.R.string.qrc_b_z;
    public static final int A = com.telrirex.vendeya.R.string.qrc_b_A;
    public static final int B = com.telrirex.vendeya.R.string.qrc_b_B;
    public static final int C = com.telrirex.vendeya.R.string.qrc_b_C;
    public static final int D = com.telrirex.vendeya.R.string.qrc_b_D;
    public static final int E = com.telrirex.vendeya.R.string.qrc_b_E;
    public static final int F = com.telrirex.vendeya.R.string.qrc_b_F;
    public static final int G = com.telrirex.vendeya.R.string.qrc_b_G;
    public static final int H = com.telrirex.vendeya.R.string.qrc_b_H;
    public static final int I = com.telrirex.vendeya.R.string.qrc_b_I;
    public static final int J = com.telrirex.vendeya.R.string.qrc_b_J;
    public static final int K = com.telrirex.vendeya.R.string.qrc_b_K;
    public static final int L = com.telrirex.vendeya.R.string.qrc_b_L;
    public static final int Q = com.telrirex.vendeya.R.string.qrc_b_Q;
    public static final int R = com.telrirex.vendeya.R.string.qrc_b_R;
    public static final int S = com.telrirex.vendeya.R.string.qrc_b_S;
    public static final int T = com.telrirex.vendeya.R.string.qrc_b_T;
    public static final int U = com.telrirex.vendeya.R.string.qrc_b_U;
    public static final int V = com.telrirex.vendeya.R.string.qrc_b_V;
    public static final int W = com.telrirex.vendeya.R.string.qrc_b_W;
    public static final int X = com.telrirex.vendeya.R.string.qrc_b_X;
}
