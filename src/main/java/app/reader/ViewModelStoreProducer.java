package app.reader;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import rb.a_2;

import sb.p_2;

/**
 * Asks ownerProducer for an owner on every call and returns that owner's store. The produced value
 * must be a ViewModelStoreOwner.
 */
public final class ViewModelStoreProducer extends p_2<ViewModelStore> implements a_2<ViewModelStore> {
    public final a_2 ownerProducer;

    public ViewModelStoreProducer(a_2 ownerProducer) {
        super(0);
        this.ownerProducer = ownerProducer;
    }

    @Override
    public final ViewModelStore a() {
        ViewModelStore viewModelStore = ((ViewModelStoreOwner) this.ownerProducer.a()).getViewModelStore();
        return viewModelStore;
    }
}
