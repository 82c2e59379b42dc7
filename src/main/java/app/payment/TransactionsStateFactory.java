/*
 * Zero-argument function that creates a new thread scheduler named "transactions".
 * PaymentServicesKt wraps INSTANCE in a Kotlin lazy, so the scheduler is built when that Lazy is
 * first read.
 */
package app.payment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import threads.Scheduler;

public final class TransactionsStateFactory extends Lambda<Scheduler> implements Function0<Scheduler> {

    public static final TransactionsStateFactory INSTANCE = new TransactionsStateFactory();

    public TransactionsStateFactory() {
        super(0);
    }

    @Override
    public final Scheduler invoke() {
        return Scheduler.INSTANCE.newThreadScheduler("transactions");
    }
}
