/*
 * Adapts an owner-producing function into a ViewModelStore producer for createViewModelLazy. The
 * owner is looked up again on each invoke, not captured when the provider is built.
 */
package payment.qrc;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {

    private final Function0<ViewModelStoreOwner> ownerProvider;

    public ViewModelStoreProvider(Function0 ownerProducer) {
        super(0);
        this.ownerProvider = ownerProducer;
    }

    @Override
    public final ViewModelStore invoke() {
        // The owner producer runs first; with QrcResultFragment's producer, this fails if the
        // fragment is not attached.
        ViewModelStore viewModelStore = this.ownerProvider.invoke().getViewModelStore();
        // Fails fast with a message if a platform-typed owner returns a null store.
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
        return viewModelStore;
    }
}
