package app.payment;

/**
 * The backend's reference of an authorised payment, carried with the session details.
 */
public final class PaymentReference {
    private final String value;

    public PaymentReference(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
