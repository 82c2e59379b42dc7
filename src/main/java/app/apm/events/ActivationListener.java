package app.apm.events;

import activation2.ActivationError;

/**
 * Hears what the merchant does and sees on the QR-payment activation screens.
 */
public interface ActivationListener {

    /** Receiver of the create helpers. */
    Companion Companion = new Companion();

    void onReadMoreClicked();

    void onPaymentTermsClicked();

    void onGeneralTermsClicked();

    void onPrivacyPolicyClicked();

    void onToggled(boolean isOn);

    void onActivateClicked();

    void onActivationScreenViewed();

    void onCarouselLastPageViewed();

    void onActivationScreenClosed();

    void onActivationCompletedViewed();

    void onActivationDetailsViewed();

    void onFeatureNotEnabledViewed();

    void onCarouselScrollingStarted();

    void onActivationError(ActivationError error);

    final class Companion {
        private Companion() {
        }
    }
}
