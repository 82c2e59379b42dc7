/*
 * Initializer for ComponentRegistry's lazy Scheduler: a shared no-argument lambda that asks
 * QrClientHolder for the Scheduler.
 */
package paypal.qrc.setup;

import qr.holder.QrClientHolder;

import kotlin.jvm.internal.Lambda;

import threads.Scheduler;

public final class DefaultConfigProvider extends Lambda<Scheduler> implements kotlin.jvm.functions.Function0<Scheduler> {
    /**
     * Single shared instance passed to LazyKt.lazy.
     */
    public static final DefaultConfigProvider INSTANCE = new DefaultConfigProvider();

    public DefaultConfigProvider() {
        super(0);
    }

    @Override
    public final Scheduler invoke() {
        return QrClientHolder.getClient(Scheduler.INSTANCE);
    }
}
