package app.reader;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import rb.a_2;

import sb.p_2;

/**
 * Gives the ViewModel its store from whatever ownerProducer returns.
 */
public final class OwnerStoreProvider extends p_2<ViewModelStore> implements a_2<ViewModelStore> {

    public final a_2 ownerProducer;

    public OwnerStoreProvider(a_2 ownerProducer) {
        super(0);
        this.ownerProducer = ownerProducer;
    }

    @Override
    public final ViewModelStore a() {
        // The owner is fetched on each call, not stored. The result must be a ViewModelStoreOwner
        // or the cast throws.
        return ((ViewModelStoreOwner) ownerProducer.a()).getViewModelStore();
    }
}
