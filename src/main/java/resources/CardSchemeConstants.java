package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (card scheme and payment detail icons): the names the SDK screens read, pointing
 * at the generated R.
 */
public final class CardSchemeConstants {
    public static final int AMERICAN_EXPRESS = R.drawable.refunds_scheme_american_express;
    public static final int CARNET = R.drawable.refunds_scheme_carnet;
    public static final int DINERS = R.drawable.refunds_scheme_diners;
    public static final int VISA_ELECTRON = R.drawable.refunds_scheme_visa_electron;
    public static final int ELO = R.drawable.refunds_scheme_elo;
    public static final int JCB = R.drawable.refunds_scheme_jcb;
    public static final int MAESTRO = R.drawable.refunds_scheme_maestro;
    public static final int MASTERCARD = R.drawable.refunds_scheme_mastercard;
    public static final int UNION_PAY = R.drawable.refunds_scheme_union_pay;
    public static final int VISA = R.drawable.refunds_scheme_visa;
    public static final int V_PAY = R.drawable.refunds_scheme_v_pay;
    public static final int GENERIC_CARD = R.drawable.refunds_scheme_generic_card;
    public static final int dateIcon = R.drawable.refunds_date_icon;
    public static final int cardIcon = R.drawable.refunds_card_icon;
    public static final int receiptIcon = R.drawable.refunds_receipt_icon;
}
