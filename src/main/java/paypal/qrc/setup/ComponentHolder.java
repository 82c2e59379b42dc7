package paypal.qrc.setup;

import activation2.ActivationService;

import app.qrc.transaction.QrcTransactionManagerInternal;

/**
 * Holds the transaction manager and activation service installed by the
 * {@link PayPalQrcComponent} installer; cached in {@link ComponentRegistry}.
 */
public final class ComponentHolder {

    private final QrcTransactionManagerInternal clientFactory;
    private final ActivationService handler;

    /**
     * Holds both started services, so they stay reachable for as long as ComponentRegistry holds
     * this holder.
     */
    public ComponentHolder(QrcTransactionManagerInternal clientFactory, ActivationService handler) {
        this.clientFactory = clientFactory;
        this.handler = handler;
    }
}
