package app.reader;

import app.cardreader.ReaderModel;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function1 given to each ReaderItem. A row click forwards that row's ReaderModel to
 * onReaderInfoClick. Any other argument type fails the cast.
 */
public final class ReaderInfoClickFunction extends FunctionReferenceImpl implements Function1 {
    public ReaderInfoClickFunction(Object readerListFragment) {
        super(1, readerListFragment, ReaderListFragment.class,
                "onReaderInfoClick",
                "onReaderInfoClick(Lcom/zalsavel/payments/android/readers/core/ReaderModel;)V", 0);
    }

    @Override
    public Object invoke(Object model) {
        runReaderInfoClick((ReaderModel) model);
        return Unit.INSTANCE;
    }

    public final void runReaderInfoClick(ReaderModel reader) {
        ReaderListFragment.handleReaderInfoClick((ReaderListFragment) b, reader);
    }
}
