/*
 * Payment presenter for terminals without a pinpad: dispatch ignores the transactions manager, and
 * the speech output is a silent listener created once per instance.
 */
package app.card.session;

import accessibility.PaymentPresenter;
import accessibility.SpeechOutput;
import app.payment.TransactionsManager;

public final class NoopScanner implements PaymentPresenter {
    private final SpeechOutput listener = new NoopScannerListener();

    @Override
    public void dispatch(TransactionsManager manager) {
    }

    @Override
    public SpeechOutput getSpeechOutput() {
        return this.listener;
    }
}
