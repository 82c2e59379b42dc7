package app.reader;

import app.cardreader.ReaderModel;

import gb.Unit;

import rb.Function1;

import sb.n_2;

/**
 * Function1 given to each ReaderItem. A row click forwards that row's ReaderModel to
 * onReaderInfoClick. Any other argument type fails the cast.
 */
public final class ReaderInfoClickFunction extends n_2 implements Function1 {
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
