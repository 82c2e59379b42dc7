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
}
