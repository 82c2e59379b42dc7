/*
 * Lazy initializer that asks Scheduler.INSTANCE for a new-thread scheduler, passing "Qrc".
 * QrClientHolder hands its singleton to LazyKt.lazy, so the scheduler is made once, on first use.
 */
package qr.holder;

import threads.Scheduler;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ClientInitializer extends Lambda<Scheduler> implements Function0<Scheduler> {
	public static final ClientInitializer instance = new ClientInitializer();

	public ClientInitializer() {
		super(0);
	}

	@Override
	public final Scheduler invoke() {
		return Scheduler.INSTANCE.newThreadScheduler("Qrc");
	}
}
