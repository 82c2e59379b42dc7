/*
 * Turns a long amount into display text or AmountParts for a currency, building a new
 * AmountFormatter on every call.
 */
package app.ui.util;

import java.util.Currency;
import java.util.Locale;

import currencyformat.AmountFormatter;
import currencyformat.AmountParts;

public final class CurrencyFormatter {

    public static final CharSequence formatAmount(Currency currency, long amount) {
        return createFormatter(currency, amount).format(amount);
    }

    public static final AmountParts toMoney(Currency currency, long amount) {
        return createFormatter(currency, amount).parts(amount);
    }

    private static final AmountFormatter createFormatter(Currency currency, long amount) {
        // The default locale is read on every call, so a change of locale shows up in the next
        // result.
        return new AmountFormatter.Builder()
                .currency(currency)
                .locale(Locale.getDefault())
                .build();
    }
}
