package app.resources.ids;

import com.telrirex.vendeya.R;

/**
 * Resource holder (colours): the names the activation, requirements and QR refund screens read, pointing
 * at the generated R.
 */
public final class Colors {
    public static final int loadingIndicatorColor = R.color.activ_loading;
}
