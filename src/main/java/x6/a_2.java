package x6;

import com.telrirex.vendeya.R;

/** Resource holder of the QR payment screens: g is the logo drawn in the middle of the QR code (a placeholder shape). */
public final class a_2 {
    public static final int g = R.drawable.qrc_logo;
}
