/*
 * Provides a shared zero-argument function, created in a static initializer, whose invoke does
 * nothing and returns Unit.
 */
package tasks;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class NoOpForegroundAction
		extends Lambda
		implements Function0 {
	public static final NoOpForegroundAction instance;

	public NoOpForegroundAction() {
		super(0);
	}

	@Override
	public Object invoke() {
		doNothing();
		return Unit.INSTANCE;
	}

	public final void doNothing() {
	}

	static {
		instance = new NoOpForegroundAction();
	}
}
