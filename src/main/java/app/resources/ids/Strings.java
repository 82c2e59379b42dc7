package app.resources.ids;

import com.telrirex.vendeya.R;

/** Resource holder (strings) of the QR payment screens; placeholder texts. */
public final class Strings {
    public static final int loadingDescription = R.string.qrc_loading_description;
    public static final int totalAmountDescription = R.string.qrc_total_amount_description;
}
