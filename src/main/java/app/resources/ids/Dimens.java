package app.resources.ids;

import com.telrirex.vendeya.R;

/** Resource holder (dimensions) of the QR payment screens, pointing at the generated R. */
public final class Dimens {
    public static final int logoSize = R.dimen.qrc_logo_size;
    public static final int loadingCornerRadius = R.dimen.qrc_loading_corner;
}
