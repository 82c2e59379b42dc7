package app.reader;

import gb.w_2;

import rb.a_2;

import sb.n_2;

/**
 * Reference to performConfirmCode on the given receiver. A receiver that is not a ReaderFragment3
 * makes a() throw ClassCastException.
 */
public final class ConfirmCodeRef extends n_2 implements a_2 {
    public ConfirmCodeRef(Object receiver) {
        super(0, receiver, ReaderFragment3.class, "performConfirmCode", "performConfirmCode()V", 0);
    }

    @Override
    public Object a() {
        performConfirmCode();
        return w_2.a;
    }

    public final void performConfirmCode() {
        ReaderFragment3.accessPerformConfirmCode((ReaderFragment3) b);
    }
}
