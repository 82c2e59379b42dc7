/*
 * Gets the ViewModelStore by asking the owner function on each call, which lets ScanFragment scope
 * its view model to the activity.
 */
package ui.scan;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreSupplier extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    public final Function0 ownerProducer;

    public ViewModelStoreSupplier(Function0 function0) {
        super(0);
        this.ownerProducer = function0;
    }

    @Override
    public final ViewModelStore invoke() {
        ViewModelStore q = ((ViewModelStoreOwner) ownerProducer.invoke()).getViewModelStore();
        // Throws NullPointerException naming the expression if the owner reports a null store.
        Intrinsics.checkNotNullExpressionValue(q, "ownerProducer().viewModelStore");
        return q;
    }
}
