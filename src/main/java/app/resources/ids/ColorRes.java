/*
 * Integer ids of colour resources. Three are fixed constants and three are taken from the
 * generated R.color class, so those follow its resource build.
 */
package app.resources.ids;

public final class ColorRes {

    public static final int primaryColor = 0x7f0602b1;
    public static final int secondaryColor = 0x7f0602b2;
    public static final int accentColor = 0x7f0602b3;
    /** The QR payment screens' colours. */
    public static final int qrForeground = com.telrirex.vendeya.R.color.qrc_foreground;
    public static final int qrBackground = com.telrirex.vendeya.R.color.qrc_background;
    public static final int linkColor = com.telrirex.vendeya.R.color.qrc_link;
}
