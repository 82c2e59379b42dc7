package theme;

import com.telrirex.vendeya.R;

/**
 * Resource holder (themes): the names the activation, requirements and QR refund screens read, pointing
 * at the generated R.
 */
public final class Themes {
    public static final int APP_THEME = R.style.activ_activationTheme;
}
