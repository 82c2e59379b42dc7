package com.zalsavel.ui.components.totalamount;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import currencyformat.AmountParts;
import currencylayout.SymbolPosition;

/**
 * The total amount of a payment screen: the sign, the currency symbol on the side the currency
 * puts it, and the number, read out as one group.
 */
public final class OttoTotalAmountComponent extends AppCompatTextView {

    public OttoTotalAmountComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setOttoAmount(AmountParts amount) {
        String sign = amount.getNegative() ? "-" : "";
        setText(amount.getPosition() == SymbolPosition.START
                ? sign + amount.getSymbol() + amount.getNumber()
                : sign + amount.getNumber() + " " + amount.getSymbol());
    }

    /** A second line under the amount, e.g. the VAT it holds. */
    public final void setSecondaryTextBottom(String text) {
        append("\n" + text);
    }

    public final void setAmountGroupContentDescription(String description) {
        setContentDescription(description);
    }
}
