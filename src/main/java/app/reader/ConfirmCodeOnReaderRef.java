package app.reader;

import gb.w_2;

import rb.a_2;

import sb.n_2;

/**
 * Reference to performConfirmCodeOnReader on the given receiver. A receiver that is not a
 * ReaderFragment3 makes a() throw ClassCastException.
 */
public final class ConfirmCodeOnReaderRef extends n_2 implements a_2 {
    public ConfirmCodeOnReaderRef(Object receiver) {
        super(0, receiver, ReaderFragment3.class, "performConfirmCodeOnReader", "performConfirmCodeOnReader()V", 0);
    }

    @Override
    public Object a() {
        performConfirmCodeOnReader();
        return w_2.a;
    }

    public final void performConfirmCodeOnReader() {
        ReaderFragment3.accessPerformConfirmCodeOnReader((ReaderFragment3) b);
    }
}
