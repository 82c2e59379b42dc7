/*
 * Callbacks a payment screen implements; empty exposes the Empty singleton that ViewFactory.create
 * takes as an unused first argument.
 */
package payment.tracking;

public interface PaymentView {
    public static final Empty empty = Empty.instance;

    void showLoading();

    void showLoginStarted();

    void showVerifySucceeded();

    void showCancelled();

    public static final class Empty {
        public static final Empty instance = new Empty();

        private Empty() {
        }
    }
}
