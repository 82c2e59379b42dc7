package app.payment;

import errors.ErrorInfo;

/**
 * The values card events carry for entry mode, failure reason, update error, installment type,
 * device error and the tipping preset keys.
 */
final class AnalyticsMappings {
    private static final String[] TIPPING_PERCENT_KEYS = {"tippingPercent1", "tippingPercent2", "tippingPercent3"};

    private AnalyticsMappings() {
    }

    static String[] tippingPercentKeys() {
        return TIPPING_PERCENT_KEYS.clone();
    }

    /** The same names the payment tracker sends. */
    static String entryMode(EmailAddress entryMode) {
        switch ((CardType) entryMode) {
            case Chip:
                return "EMV";
            case Magstripe:
                return "MAGSTRIPE";
            case Contactless:
                return "CONTACTLESS_EMV";
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    /** A payment error's name (its toString is the subclass name). */
    static String reason(PaymentError error) {
        return error.toString();
    }

    static String errorName(ErrorInfo error) {
        return error.toString();
    }

    static String installmentType(ApplicationKey type) {
        return type.name();
    }

    static String deviceError(DeviceInfo device) {
        return device.getDisplayName();
    }
}
