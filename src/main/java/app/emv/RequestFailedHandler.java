/*
 * Function reference that forwards a backend failure to onRequestFailed on the ReaderUpdateSession
 * given as receiver, which dispatches a Failed action to the reader. handlePreparing hands one to
 * its BackendResponseCallback, and invoke casts the argument to UpdateReaderError.
 */
package app.emv;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import update.UpdateReaderError;

public final class RequestFailedHandler extends FunctionReferenceImpl implements Function1 {
    public RequestFailedHandler(Object receiver) {
        super(1, receiver, ReaderUpdater.ReaderUpdateSession.class, "onRequestFailed",
                "onRequestFailed(Lcom/example/payments/android/readers/core/update/UpdateReaderError;)V", 0);
    }

    @Override
    public Object invoke(Object error) {
        invokeFailed((UpdateReaderError) error);
        return Unit.INSTANCE;
    }

    public final void invokeFailed(UpdateReaderError error) {
        ((ReaderUpdater.ReaderUpdateSession) receiver).onRequestFailed(error);
    }
}
