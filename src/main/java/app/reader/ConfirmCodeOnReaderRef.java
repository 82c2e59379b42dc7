/*
 * Wraps a ReaderFragment3 as a no-argument function whose invoke runs that fragment's private
 * performConfirmCodeOnReader through a static accessor and returns Unit, so the call can be stored
 * and run later.
 */
package app.reader;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ConfirmCodeOnReaderRef extends FunctionReferenceImpl implements Function0 {
    public ConfirmCodeOnReaderRef(Object receiver) {
        super(0, receiver, ReaderFragment3.class, "performConfirmCodeOnReader", "performConfirmCodeOnReader()V", 0);
    }

    @Override
    public Object invoke() {
        performConfirmCodeOnReader();
        return Unit.INSTANCE;
    }

    public final void performConfirmCodeOnReader() {
        ReaderFragment3.accessPerformConfirmCodeOnReader((ReaderFragment3) receiver);
    }
}
