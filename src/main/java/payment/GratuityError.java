package payment;

/**
 * Why the gratuity the cardholder entered was refused: below or above the allowed range.
 */
public abstract class GratuityError {

    private GratuityError() {
    }

    public static final class TooLow extends GratuityError {
    }

    public static final class TooHigh extends GratuityError {
    }
}
