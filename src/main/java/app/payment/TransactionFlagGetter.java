/*
 * Stateless one-argument function returning a ReaderContext's isEnabled value. It is shared
 * through INSTANCE; super(1) records its arity.
 */
package app.payment;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class TransactionFlagGetter extends Lambda<Boolean> implements Function1<ReaderContext, Boolean> {

    public static final TransactionFlagGetter INSTANCE = new TransactionFlagGetter();

    public TransactionFlagGetter() {
        super(1);
    }

    @Override
    public final Boolean invoke(ReaderContext context) {
        return context.isEnabled();
    }
}
