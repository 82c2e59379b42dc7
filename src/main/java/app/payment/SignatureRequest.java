package app.payment;

/**
 * What the signature screen shows of the card that asks for a signature.
 */
public final class SignatureRequest {
    private final String cardBrand;
    private final String maskedPan;
    private final String cardholderName;

    public SignatureRequest(String cardBrand, String maskedPan, String cardholderName) {
        this.cardBrand = cardBrand;
        this.maskedPan = maskedPan;
        this.cardholderName = cardholderName;
    }

    /**
     * The card a validated payment asks a signature for. The readers' frames name no card number or
     * holder: it is the card the backend's session details name (brand, customer).
     */
    public static SignatureRequest of(PaymentSessionDetails details) {
        return new SignatureRequest(details.getCardBrand(), null, details.getCustomerName());
    }

    public final String getCardBrand() {
        return this.cardBrand;
    }

    public final String getMaskedPan() {
        return this.maskedPan;
    }

    public final String getCardholderName() {
        return this.cardholderName;
    }
}
