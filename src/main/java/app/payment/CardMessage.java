package app.payment;

import gratuity.Gratuity;

/**
 * A payment state that shows the tip choice on the reader: the gratuity kind, the preset
 * percentage and whether tipping is on.
 */
public interface CardMessage extends PaymentState {
    Gratuity getCurrency();

    int getPercentage();

    boolean isEnabled();
}
