package app.resources.ids;

import com.telrirex.vendeya.R;

/** Resource holder of the QR payment screens: the colour of the loading shimmer. */
public final class Drawables {
    public static final int loadingColor = R.color.qrc_loading;
}
