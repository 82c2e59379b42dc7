/*
 * View model behind ScanFragment. ScanViewModelFactory assembles its ConsentController from
 * registry lookups and a fresh time-based UUID, and the fragment reads span content, the legal
 * text key and the state stream from it.
 */
package ui.scan;

import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import activation.ActivationEvent;
import activation.ConsentController;
import activation.LinkType;
import activation.SpanList;
import activation.TextSpan;

import di.Registry;

import app.apm.events.ActivationListener;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

import app.legal.LegalText;

import activation2.ActivationPresenter;

import resources.ScreenRes;
import resources.SpanStyles;

import app.net.UuidFactory;

/**
 * This is a thin wrapper; each public action is one ConsentController call. The action names
 * differ from the controller calls: startScan activates and stopScan closes.
 */
public final class ScanViewModel extends ViewModel {

    private final ConsentController controller;

    /**
     * Source of the first and last span and of the uuid key.
     */
    private final LegalText legalText;

    public ScanViewModel(ConsentController controller, LegalText legalText) {
        this.controller = controller;
        this.legalText = legalText;
    }

    @Override
    public void onCleared() {
        super.onCleared();

        // Leaving the screen drops the controller's listener on the presenter.
        this.controller.onScreenClosed();
    }

    public final SpanList buildScanConfig() {

        // The order is fixed: the LegalText subtitle comes first, two fixed screen spans follow
        // and the LegalText title closes the list, each with its own style.
        final var spanList = CollectionsKt.listOf(new TextSpan[]{
                new TextSpan(this.legalText.getSubtitleResId(), SpanStyles.firstSpan),
                new TextSpan(ScreenRes.secondSpanText, SpanStyles.secondSpan),
                new TextSpan(ScreenRes.thirdSpanText, SpanStyles.thirdSpan),
                new TextSpan(this.legalText.getTitleResId(), SpanStyles.lastSpan),
        });

        return new SpanList(spanList);
    }

    public final String getUuidKey() {
        return this.legalText.getTitleText();
    }

    /**
     * The LiveData that ScanFragment observes; its values come only from the controller.
     */
    public LiveData<ActivationEvent> getScanState() {
        return this.controller.getState();
    }

    public void startScan() {
        this.controller.activate();
    }

    public void stopScan() {
        this.controller.close();
    }

    public Intent buildIntent(LinkType data) {
        return this.controller.openLink(data);
    }

    /**
     * The page position and completion flag are passed straight through.
     */
    public void setScanMode(int result, boolean completed) {
        this.controller.handleReaderResult(result, completed);
    }

    public void restartScan() {
        this.controller.onScreenShown();
    }

    /**
     * The flag reaches the controller as setSpeechEnabled.
     */
    public void setBluetoothEnabled(boolean isEnabled) {
        this.controller.setSpeechEnabled(isEnabled);
    }

    /**
     * Each create call builds a new controller with a new UUID.
     */
    public static final class ScanViewModelFactory implements ViewModelProvider.Factory {
        private static final ActivationPresenter unwrapPresenter(Lazy<? extends ActivationPresenter> lazy) {
            return lazy.getValue();
        }

        private static final LegalText unwrapLegalText(Lazy<? extends LegalText> lazy) {
            return lazy.getValue();
        }

        private static final ActivationListener unwrapListener(Lazy<? extends ActivationListener> lazy) {
            return lazy.getValue();
        }

        @Override
        public <T extends ViewModel> T create(Class<T> cls) {

            // Time-based UUID shared by the controller and by the scan listener's fallback list.
            final var uuid = UuidFactory.newTimeUuid();

            final var registry = Registry.INSTANCE;

            // All three lookups use the same qualifier key but ask for different types.
            final var settingsKey = StringKeys.getKey();
            final var settingsRepository = LazyKt.lazy(new SettingsRepositoryProvider(registry, settingsKey,
                    null));

            final var bluetoothKey = StringKeys.getKey();
            final var bluetoothRepository = LazyKt.lazy(new BluetoothRepositoryProvider(registry, bluetoothKey,
                    null));

            final var scanKey = StringKeys.getKey();
            // Only this lookup has a fallback: a provider returning a one-element list that holds
            // the uuid.
            final var scanRepository =
                       LazyKt.lazy(new ScanRepositoryProvider(registry, scanKey,
                            new UuidListProvider(uuid)));

            // Each lazy is unwrapped right away, so every registry lookup happens here rather than
            // on first use.
            final var controller = new ConsentController(uuid,
                    unwrapListener(scanRepository),
                    unwrapPresenter(settingsRepository),
                    unwrapLegalText(bluetoothRepository));

            // bluetoothRepository is a Kotlin lazy, so this second unwrap returns the same
            // LegalText the controller got; the unchecked cast relies on cls being ScanViewModel.
            return (T) new ScanViewModel(controller, unwrapLegalText(bluetoothRepository));
        }
    }
}
