package app.resources.ids;

import com.telrirex.vendeya.R;

/** Resource holder (layouts) of the QR payment screens, pointing at the generated R. */
public final class Layouts {
    public static final int checkoutNav = R.layout.qrc_checkout_nav;
    public static final int fragmentResult = R.layout.qrc_fragment_result;
    public static final int fragmentInfo = R.layout.qrc_fragment_info;
    public static final int paymentStatus = R.layout.qrc_payment_status;
    public static final int totalAmount = R.layout.qrc_total_amount;
}
