package app.apm.events;

/**
 * Hears what the merchant sees on the QR refund screens.
 */
public interface RefundListener {

    /** Receiver of the create helpers. */
    Companion Companion = new Companion();

    void onNetworkErrorViewed();

    void onRefundCancelled();

    void onBackendErrorViewed();

    void onClientErrorViewed();

    void onRefundViewed();

    void onSellerDataErrorViewed();

    void onRefundInfoViewed();

    final class Companion {
        private Companion() {
        }
    }
}
