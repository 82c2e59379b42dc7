/*
 * Wraps a ReaderFragment3 as a no-argument function whose invoke runs its private
 * performConfirmCode through a static accessor and returns Unit, so the reveal can be stored and
 * run later.
 */
package app.reader;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ConfirmCodeRef extends FunctionReferenceImpl implements Function0 {
    public ConfirmCodeRef(Object receiver) {
        super(0, receiver, ReaderFragment3.class, "performConfirmCode", "performConfirmCode()V", 0);
    }

    @Override
    public Object invoke() {
        performConfirmCode();
        return Unit.INSTANCE;
    }

    public final void performConfirmCode() {
        ReaderFragment3.accessPerformConfirmCode((ReaderFragment3) receiver);
    }
}
