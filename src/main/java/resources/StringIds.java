/*
 * Integer resource ids for text on the refunds, readers and card payment screens. The class also
 * holds dimension ids and four literal ids set in the static block. The imported R and the fully
 * qualified R name the same class, so both forms resolve alike.
 */
package resources;

import com.telrirex.vendeya.R;

public final class StringIds {
    /** RefundsActivity's texts. */
    public static final int confirmEnabledText = R.string.refunds_confirm_enabled;
    public static final int confirmDisabledText = R.string.refunds_confirm_disabled;
    public static final int dateLabel = R.string.refunds_date_label;
    public static final int cardLabel = R.string.refunds_card_label;
    public static final int receiptLabel = R.string.refunds_receipt_label;
    public static final int amountDescFormat = R.string.refunds_amount_desc_format;
    /** Readers screens. */
    public static final int accountHelpUrl = com.telrirex.vendeya.R.string.readers_accountHelpUrl;
    public static final int contactSupportUrl = com.telrirex.vendeya.R.string.readers_contactSupportUrl;
    public static final int contactSupportUrlV2 = com.telrirex.vendeya.R.string.readers_contactSupportUrlV2;
    public static final int powerOnMessage = com.telrirex.vendeya.R.string.readers_powerOnMessage;
    public static final int readerConfirmCodeDescription = com.telrirex.vendeya.R.string.readers_readerConfirmCodeDescription;
    public static final int readerDescription = com.telrirex.vendeya.R.string.readers_readerDescription;
    public static final int scanning_header_description = com.telrirex.vendeya.R.string.readers_scanning_header_description;
    public static final int scanning_header_title = com.telrirex.vendeya.R.string.readers_scanning_header_title;
    public static final int supportTitle = com.telrirex.vendeya.R.string.readers_supportTitle;
    /** Card payment screens (dimensions). */
    public static final int collapsedTextSize = R.dimen.payui_collapsedTextSize;
    public static final int fullTextSize = R.dimen.payui_fullTextSize;
    public static final int progressStrokeWidth = R.dimen.payui_progressStrokeWidth;
    public static final int pulseStrokeWidth = R.dimen.payui_pulseStrokeWidth;
    /**
     * stringA to stringD take literal values in the static block rather than R names, so they are
     * not compile-time constants.
     */
    public static final int stringA;
    public static final int stringB;
    public static final int stringC;
    public static final int stringD;

    static {
        stringA = 2131886092;
        stringB = 2131886439;
        stringC = 2131886700;
        stringD = 2131886701;
    }
}
