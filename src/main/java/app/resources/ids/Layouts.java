package app.resources.ids;

import com.telrirex.vendeya.R;

/**
 * Resource holder (layouts): the names the activation, requirements, QR payment and QR refund screens read, pointing
 * at the generated R.
 */
public final class Layouts {
    public static final int activation_default = R.layout.activ_activation_default;
    public static final int activation_accessibility = R.layout.activ_activation_accessibility;
    public static final int legal_text = R.layout.activ_legal_text;
    public static final int linkItem = R.layout.activ_link_item;
    public static final int defaultLayout = R.layout.activ_select_control_default;
    public static final int accessibilityLayout = R.layout.activ_select_control_accessibility;
    public static final int refundFragment = R.layout.activ_refund_fragment;
    public static final int refundItem = R.layout.activ_refund_item;
    public static final int loadingFragment = R.layout.activ_loading_fragment;
    public static final int checkoutNav = R.layout.qrc_checkout_nav;
    public static final int fragmentResult = R.layout.qrc_fragment_result;
    public static final int fragmentInfo = R.layout.qrc_fragment_info;
    public static final int paymentStatus = R.layout.qrc_payment_status;
    public static final int totalAmount = R.layout.qrc_total_amount;
}
