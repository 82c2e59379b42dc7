package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (colours): the names the readers screens read, pointing at the generated R.
 */
public final class Colors {
    /** Activation screen. */
    public static final int link_color = R.color.activ_link;
    public static final int progressPrimary = R.color.readers_progressPrimary;
    public static final int progressSecondary = R.color.readers_progressSecondary;
    public static final int readerActive = R.color.readers_readerActive;
    public static final int readerInactive = R.color.readers_readerInactive;
    /** Card payment reader update screen. */
    public static final int indeterminateStatusText = R.color.payui_indeterminateStatusText;
    public static final int indeterminateTint = R.color.payui_indeterminateTint;
    public static final int progressTint = R.color.payui_progressTint;
    public static final int statusText = R.color.payui_statusText;
}
