/*
 * Provides a shared Function1 that accepts a Throwable, throws only if it is null and otherwise
 * ignores it, returning Unit.
 */
package tasks;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class IgnoreForegroundError
		extends Lambda
		implements Function1 {
	public static final IgnoreForegroundError instance;

	public IgnoreForegroundError() {
		super(1);
	}

	public final void ignore(Throwable it) {
		Intrinsics.checkNotNullParameter(it, "it");
	}

	@Override
	public Object invoke(Object o) {
		// An argument that is not a Throwable fails this cast.
		ignore((Throwable) o);
		return Unit.INSTANCE;
	}

	static {
		instance = new IgnoreForegroundError();
	}
}
