/*
 * Four click callbacks for the APM info screen, implemented by InfoScreenTracker;
 * createInfoScreenTracker takes the Companion singleton as its unread first argument.
 */
package app.apm.events;

public interface InfoScreenListener {
    public static final Companion Companion = InfoScreenListener.Companion.$$INSTANCE;

    void onGeneralTermsClicked();

    void onPaymentTermsClicked();

    void onPrivacyPolicyClicked();

    void onReadMoreClicked();

    public static final class Companion {
        public static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
