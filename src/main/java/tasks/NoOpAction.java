/*
 * Provides a shared zero-argument function that does nothing and returns Unit when invoked.
 */
package tasks;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class NoOpAction extends Lambda implements Function0 {
	public static final NoOpAction instance = new NoOpAction();

	public NoOpAction() {
		super(0);
	}

	@Override
	public Object invoke() {
		doNothing();
		return Unit.INSTANCE;
	}

	public final void doNothing() {
	}
}
