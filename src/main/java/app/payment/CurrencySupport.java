package app.payment;

import app.auth.model.UserConfig;

/**
 * Checks whether a currency is listed in the user configuration's currency support.
 */
public final class CurrencySupport {

    /**
     * Plain membership test against the configured collection; the currency string is not
     * normalised first.
     */
    public final static boolean supportsCurrency(UserConfig userConfig, String currency) {
        return userConfig.getCurrencySupport().getCurrencies().contains(currency);
    }

}
