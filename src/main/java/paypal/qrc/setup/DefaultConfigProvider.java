package paypal.qrc.setup;

import qr.holder.QrClientHolder;

import sb.p_2;

import threads.Scheduler;

public final class DefaultConfigProvider extends p_2<Scheduler> implements rb.a_2<Scheduler> {
    public static final DefaultConfigProvider INSTANCE = new DefaultConfigProvider();

    public DefaultConfigProvider() {
        super(0);
    }

    /**
     * Returns the Scheduler held by QrClientHolder, so this SDK shares it rather than building its
     * own.
     */
    @Override
    public final Scheduler a() {
        return QrClientHolder.getClient(Scheduler.INSTANCE);
    }
}
