/*
 * Forwards each screen action to a ConsentController and exposes the controller's ActivationEvent
 * stream. The nested Factory builds that controller. It creates one time-based UUID and resolves
 * the presenter, the read-more source and the listener from the Registry under the shared tag. The
 * UUID reaches the controller directly and also serves as the parameter of the listener lookup.
 * When the view model is cleared, onCleared tells the controller that the screen has closed.
 */
package app.ui2;

import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import activation.ActivationEvent;
import activation.ConsentController;
import activation.LinkType;
import activation2.ActivationPresenter;
import di.Registry;
import app.apm.events.ActivationListener;
import app.help.ReadMoreSource;
import app.net.UuidFactory;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.UUID;

public final class PaymentViewModel extends ViewModel {
    private final ConsentController model;

    public PaymentViewModel(ConsentController model) {
        this.model = model;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Runs when the owning ViewModelStore is cleared. For PaymentFragment's activity-scoped
        // model, that is when the host activity finishes for good.
        model.onScreenClosed();
    }

    public LiveData<ActivationEvent> getState() {
        return model.getState();
    }

    public void load() {
        model.activate();
    }

    public void stop() {
        model.close();
    }

    public Intent createIntent(LinkType type) {
        return model.openLink(type);
    }

    public void reset() {
        model.onScreenShown();
    }

    public void setLoading(boolean enabled) {
        model.setSpeechEnabled(enabled);
    }

    public static final class Factory implements ViewModelProvider.Factory {
        private static final ActivationPresenter resolvePresenter(Lazy<? extends ActivationPresenter> lazy) {
            return lazy.getValue();
        }

        private static final ReadMoreSource resolveReadMore(Lazy<? extends ReadMoreSource> lazy) {
            return lazy.getValue();
        }

        private static final ActivationListener resolveListener(Lazy<? extends ActivationListener> lazy) {
            return lazy.getValue();
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // One UUID per created view model, shared by the controller and the listener lookup so
            // that both refer to the same id.
            UUID uuid = UuidFactory.newTimeUuid();
            Registry container = Registry.INSTANCE;
            String presenterTag = FundingTag.getTag();
            Lazy presenter = LazyKt.lazy(new WalletLoader(container, presenterTag, null));
            String readMoreTag = FundingTag.getTag();
            Lazy readMore = LazyKt.lazy(new SessionLoader(container, readMoreTag, null));
            String listenerTag = FundingTag.getTag();
            OwnerIdProvider ownerIds = new OwnerIdProvider(uuid);
            Lazy listener = LazyKt.lazy(new FundingLoader(container, listenerTag, ownerIds));
            // Each lazy is read at once, so all three registry lookups happen inside create and
            // any resolution failure is thrown from there.
            ConsentController controller = new ConsentController(uuid, resolveListener(listener), resolvePresenter(presenter), resolveReadMore(readMore));
            return (T) new PaymentViewModel(controller);
        }
    }
}
