/*
 * Wraps a ReaderListFragment as a no-argument Kotlin function: invoking it calls the fragment's
 * buy-reader handler through the static handleBuyReaderClick entry point and returns Unit.
 */
package app.reader;

import kotlin.Unit;

import kotlin.jvm.internal.FunctionReferenceImpl;

import kotlin.jvm.functions.Function0;

public final class BuyReaderClickFunction extends FunctionReferenceImpl implements Function0 {
    public BuyReaderClickFunction(Object readerListFragment) {
        super(0, readerListFragment, ReaderListFragment.class,
                "onBuyReaderClick", "onBuyReaderClick()V", 0);
    }

    @Override
    public Object invoke() {
        runBuyReaderClick();
        return Unit.INSTANCE;
    }

    public final void runBuyReaderClick() {
        ReaderListFragment.handleBuyReaderClick((ReaderListFragment) receiver);
    }
}
