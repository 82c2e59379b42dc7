package app.reader;

import readers.CardReaderState;

import gb.Unit;

import rb.Function1;

import sb.FunctionReferenceImpl;

/**
 * Adapts a one-argument call to handleForgetReader on the receiver fragment.
 */
public final class ForgetReaderReference extends FunctionReferenceImpl implements Function1 {
    public ForgetReaderReference(final Object receiver) {
        super(1, receiver, ReaderDetailsFragment.class, "onForgetReader", "onForgetReader(Lcom/zalsavel/payments/android/readers/CardReaderState;)V", 0);
    }

    @Override
    public Object g(Object o) {
        forgetReader((CardReaderState) o);
        return Unit.a;
    }

    public final void forgetReader(final CardReaderState cardReaderState) {
        // The receiver passed to the constructor must be a ReaderDetailsFragment, or this cast
        // fails.
        ReaderDetailsFragment.handleForgetReader((ReaderDetailsFragment) this.b, cardReaderState);
    }
}
