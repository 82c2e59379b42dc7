package resources;

import com.telrirex.vendeya.R;

/** Resource holder (icons) of the QR refund screen's rows, the same icons as the card refunds screen's. */
public final class Drawables {
    public static final int DATE_ICON = R.drawable.refunds_date_icon;
    public static final int TRANSACTION_ICON = R.drawable.refunds_receipt_icon;
}
