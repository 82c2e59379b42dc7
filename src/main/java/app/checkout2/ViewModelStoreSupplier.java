package app.checkout2;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Resolves the store each time a() is called. The cast fails if ownerProducer returns something
 * that is not a ViewModelStoreOwner.
 */
public final class ViewModelStoreSupplier extends sb.p_2<ViewModelStore> implements rb.a_2<ViewModelStore> {

    public final rb.a_2 ownerProducer;

    public ViewModelStoreSupplier(rb.a_2 ownerProducer) {
        super(0);
        this.ownerProducer = ownerProducer;
    }

    @Override
    public final ViewModelStore a() {
        ViewModelStore store = ((ViewModelStoreOwner) this.ownerProducer.a()).getViewModelStore();
        sb.o_2.e(store, "ownerProducer().viewModelStore");
        return store;
    }
}
