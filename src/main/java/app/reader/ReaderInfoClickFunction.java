package app.reader;

import app.cardreader.MirivoModel;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function1 given to each ReaderItem. A row click forwards that row's MirivoModel to
 * onReaderInfoClick. Any other argument type fails the cast.
 */
public final class ReaderInfoClickFunction extends FunctionReferenceImpl implements Function1 {
    public ReaderInfoClickFunction(Object readerListFragment) {
        super(1, readerListFragment, ReaderListFragment.class,
                "onReaderInfoClick",
                "onReaderInfoClick(Lcom/zalsavel/payments/android/readers/core/MirivoModel;)V", 0);
    }

    @Override
    public Object invoke(Object model) {
        runReaderInfoClick((MirivoModel) model);
        return Unit.INSTANCE;
    }

    public final void runReaderInfoClick(MirivoModel reader) {
        ReaderListFragment.handleReaderInfoClick((ReaderListFragment) receiver, reader);
    }
}
