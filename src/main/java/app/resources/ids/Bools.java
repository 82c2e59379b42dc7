package app.resources.ids;

import com.telrirex.vendeya.R;

/** Resource holder (booleans) of the QR payment screens: true where they stay in portrait. */
public final class Bools {
    public static final int accentAttr = R.bool.lockPortrait;
}
