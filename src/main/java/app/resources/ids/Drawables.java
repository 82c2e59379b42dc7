package app.resources.ids;

import com.telrirex.vendeya.R;

/**
 * Resource holder (colours of texts): the names the activation, requirements, QR payment and QR refund screens read, pointing
 * at the generated R.
 */
public final class Drawables {
    public static final int colorText = R.color.activ_text;
    public static final int colorError = R.color.activ_error;
    public static final int colorHighlight = R.color.activ_highlight;
    public static final int loadingColor = R.color.qrc_loading;
}
