/*
 * Function reference that forwards a backend update to onRequestSucceed on the ReaderUpdateSession
 * given as receiver, which saves the snapshot under the reader's tag and dispatches Done.
 * handlePreparing hands one to its BackendResponseCallback, and invoke casts the argument to
 * ReaderSnapshot.
 */
package app.emv;

import keystore.ReaderSnapshot;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class RequestSucceededHandler extends FunctionReferenceImpl implements Function1 {
    public RequestSucceededHandler(Object receiver) {
        super(1, receiver, ReaderUpdater.ReaderUpdateSession.class, "onRequestSucceed",
                "onRequestSucceed(Lcom/example/payments/android/readers/storage/Update;)V", 0);
    }

    @Override
    public Object invoke(Object snapshot) {
        invokeSucceed((ReaderSnapshot) snapshot);
        return Unit.INSTANCE;
    }

    public final void invokeSucceed(ReaderSnapshot update) {
        ((ReaderUpdater.ReaderUpdateSession) receiver).onRequestSucceed(update);
    }
}
