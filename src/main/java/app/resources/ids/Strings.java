package app.resources.ids;

import com.telrirex.vendeya.R;

/**
 * Resource holder (texts): the names the activation, requirements, QR payment and QR refund screens read, pointing
 * at the generated R.
 */
public final class Strings {
    public static final int refundTitle = R.string.activ_refund_title;
    public static final int vatAmount = R.string.activ_refund_vat;
    public static final int refundAmountDescription = R.string.activ_refund_description;
    public static final int confirmRefund = R.string.activ_refund_confirm;
    public static final int refundInProgress = R.string.activ_refund_in_progress;
    public static final int loadingDescription = R.string.qrc_loading_description;
    public static final int totalAmountDescription = R.string.qrc_total_amount_description;
}
