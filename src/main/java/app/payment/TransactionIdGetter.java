/*
 * Stateless one-argument function returning a ReaderContext's tag. It is shared through INSTANCE;
 * super(1) records its arity.
 */
package app.payment;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class TransactionIdGetter extends Lambda<String> implements Function1<ReaderContext, String> {

    public static final TransactionIdGetter INSTANCE = new TransactionIdGetter();

    public TransactionIdGetter() {
        super(1);
    }

    @Override
    public final String invoke(ReaderContext context) {
        return context.getTag();
    }
}
