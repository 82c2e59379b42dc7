/*
 * Steps a payment method offers: starting a session, charging, opening readers and cancelling.
 */
package app.payment.method;

public interface PaymentActions {

    void startSession();
    void charge(Double amount, String reference);
    void openReaders();
    void cancel();

}
