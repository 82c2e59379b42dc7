package app.resources.ids;

import com.telrirex.vendeya.R;

/**
 * Resource holder (layouts): the names the activation, requirements and QR refund screens read, pointing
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
}
