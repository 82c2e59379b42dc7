/*
 * Provides a shared Function1 that accepts any value, ignores it and returns Unit.
 */
package tasks;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class IgnoreResult extends Lambda implements Function1 {
	public static final IgnoreResult instance = new IgnoreResult();

	public IgnoreResult() {
		super(1);
	}

	/**
	 * There is no null check here, so null is accepted, unlike in the error-ignoring functions.
	 */
	public final void ignore(Object it) {
	}

	@Override
	public Object invoke(Object o) {
		ignore(o);
		return Unit.INSTANCE;
	}
}
