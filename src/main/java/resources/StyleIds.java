/*
 * Integer style ids from R for the readers dialog and the card payment screen, plus four literal
 * ids set in the static block.
 */
package resources;

public final class StyleIds {
    /** Readers screens. */
    public static final int dialogTheme = com.telrirex.vendeya.R.style.readers_dialogTheme;
    /** Card payment screen. */
    public static final int paymentTheme = com.telrirex.vendeya.R.style.payui_paymentTheme;
    public static final int presentCardText = com.telrirex.vendeya.R.style.payui_presentCardText;
    public static final int scaChallengeText = com.telrirex.vendeya.R.style.payui_scaChallengeText;
    /**
     * These four fields have no R name; the static block fixes their values.
     */
    public static final int styleA;
    public static final int styleB;
    public static final int styleC;
    public static final int styleD;

    static {
        styleA = 2131099744;
        styleB = 2131099884;
        styleC = 2131099885;
        styleD = 2131100332;
    }
}
