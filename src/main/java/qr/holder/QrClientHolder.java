/*
 * Keeps one lazily created scheduler from ClientInitializer and returns that same instance on
 * every getClient call.
 */
package qr.holder;

import kotlin.Lazy;
import kotlin.LazyKt;

import threads.Scheduler;

public final class QrClientHolder {
	private static final Lazy client = LazyKt.lazy(ClientInitializer.instance);

	/**
	 * The companion argument is not used.
	 */
	public static final Scheduler getClient(Scheduler.SchedulerCompanion schedulerCompanion) {
		return (Scheduler) client.getValue();
	}
}
