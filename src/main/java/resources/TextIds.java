package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (texts) of the card and installment screens, pointing at the generated R.
 */
public final class TextIds {
    public static final int accountUrl = R.string.payui_accountUrl;
    public static final int creditLabel = R.string.payui_creditLabel;
    public static final int debitLabel = R.string.payui_debitLabel;
    public static final int installmentsLabel = R.string.payui_installmentsLabel;
    public static final int paymentLabel = R.string.payui_paymentLabel;
    public static final int paymentTitle = R.string.payui_paymentTitle;
    public static final int presentCardContactless = R.string.payui_presentCardContactless;
    public static final int presentCardContactlessAndChip = R.string.payui_presentCardContactlessAndChip;
    public static final int presentCardDefault = R.string.payui_presentCardDefault;
    public static final int presentCardScaChallenge = R.string.payui_presentCardScaChallenge;
}
