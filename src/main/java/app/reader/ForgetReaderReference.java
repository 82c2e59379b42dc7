/*
 * Bound function reference that lets the details adapter report a forget request. invoke casts its
 * argument to ConnectionState and passes it, with the captured fragment as receiver, to
 * ReaderDetailsFragment.handleForgetReader, which opens the confirmation dialog.
 */
package app.reader;

import printer.link.ConnectionState;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ForgetReaderReference extends FunctionReferenceImpl implements Function1 {
    public ForgetReaderReference(final Object receiver) {
        super(1, receiver, ReaderDetailsFragment.class, "onForgetReader", "onForgetReader(Lcom/zalsavel/payments/android/readers/CardReaderState;)V", 0);
    }

    @Override
    public Object invoke(Object o) {
        forgetReader((ConnectionState) o);
        return Unit.INSTANCE;
    }

    public final void forgetReader(final ConnectionState cardReaderState) {
        ReaderDetailsFragment.handleForgetReader((ReaderDetailsFragment) this.receiver, cardReaderState);
    }
}
