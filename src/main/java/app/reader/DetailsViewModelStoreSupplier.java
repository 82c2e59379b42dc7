/*
 * Supplies the ViewModelStore for the reader details screen's view model. Invoking it calls the
 * wrapped owner producer, casts the result to ViewModelStoreOwner and returns that owner's store;
 * a null store fails the null check with an exception.
 */
package app.reader;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DetailsViewModelStoreSupplier extends Lambda implements Function0 {
    public final Function0 ownerProducer;

    public DetailsViewModelStoreSupplier(Function0 ownerProducer) {
        super(0);
        this.ownerProducer = ownerProducer;
    }

    @Override
    public final ViewModelStore invoke() {
        final ViewModelStore store = ((ViewModelStoreOwner) this.ownerProducer.invoke()).getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(store, "ownerProducer().viewModelStore");
        return store;
    }
}
