/*
 * Zero-argument function reference to createReader, given to the reader connect listener; each
 * invocation builds a new reader on the shared transport.
 */
package app.card.session;

import app.cardreader.Reader;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CreateReaderRef extends FunctionReferenceImpl implements Function0 {
    public CreateReaderRef(Object bluepadReaderComponent) {
        super(0, bluepadReaderComponent, BluepadReaderComponent.class, "createReader", "createReader()Lcom/zalsavel/payments/android/readers/core/Reader;", 0);
    }

    @Override
    public final Reader invoke() {
        return ((BluepadReaderComponent) receiver).createReader();
    }
}
