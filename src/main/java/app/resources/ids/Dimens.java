package app.resources.ids;

import com.telrirex.vendeya.R;

/**
 * Resource holder (sizes): the names the activation, requirements, QR payment and QR refund screens read, pointing
 * at the generated R.
 */
public final class Dimens {
    public static final int loadingIndicatorSize = R.dimen.activ_loading_indicator_size;
    public static final int logoSize = R.dimen.qrc_logo_size;
    public static final int loadingCornerRadius = R.dimen.qrc_loading_corner;
}
