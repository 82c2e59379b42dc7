package tasks;

import gb.Unit;

import rb.Function1;

import sb.Intrinsics;
import sb.Lambda;

/**
 * Default onError for execute. It drops the throwable.
 */
public final class IgnoreError
		extends Lambda
		implements Function1 {
	public static final IgnoreError instance;

	public IgnoreError() {
		super(1);
	}

	public final void ignore(Throwable it) {
		Intrinsics.f(it, "it");
	}

	@Override
	public Object invoke(Object o) {
		// A non-Throwable argument fails this cast with ClassCastException.
		ignore((Throwable) o);
		return Unit.INSTANCE;
	}

	static {
		IgnoreError lambda = new IgnoreError();
		instance = lambda;
	}
}
