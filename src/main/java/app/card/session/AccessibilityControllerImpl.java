/*
 * Adapts the SDK's native API to the accessibility contract and opens pinpad reader sessions over
 * the SDK's link. The native API is fetched lazily on first use. If the SDK getter is missing at
 * run time, a fallback stands in: it returns empty mode and config lists and formats amounts as
 * plain digits. Modes and colour schemes become native integer codes in prepare. Codes come back
 * as enums through IntToModeFunction and IntToConfigFunction, which drop unknown codes. resume
 * sends a native config with nothing set; pause sends one with exclusion rectangles read from the
 * rect source.
 */
package app.card.session;

import android.content.Context;
import android.graphics.Rect;
import app.cardreader.ColorScheme;
import app.cardreader.AccessibilityMode;
import app.cardreader.ContrastScheme;
import bluepad.BluepadSdk;
import bluepad.NativeApi;
import bluepad.NativeConfig;
import app.diagnostics.ByteSource;
import emv.apdu.Container;
import emv.apdu.ContainerStreamReader;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import logging.Logger;
import platform.Clock;

public final class AccessibilityControllerImpl implements AccessibilityController {
    private final Context context;
    private final ExclusionRectSource rectProvider;
    private final Clock timer;
    /**
     * Resolved on the first getNativeApi call, so constructing the controller does not touch the
     * SDK getter.
     */
    private final Lazy<NativeApi> nativeApi;
    private final BluepadSdk nativeApiDelegate;

    public AccessibilityControllerImpl(final BluepadSdk nativeApiDelegate, final Context context, final ExclusionRectSource rectProvider, final Clock timer) {
        this.context = context;
        this.rectProvider = rectProvider;
        this.timer = timer;
        this.nativeApiDelegate = nativeApiDelegate;
        final class NativeApiInitializer extends Lambda<NativeApi> implements Function0<NativeApi> {
            NativeApiInitializer() {
                super(0);
            }

            @Override
            public final NativeApi invoke() {
                try {
                    return getNativeApiDelegate(AccessibilityControllerImpl.this).getNativeApi();
                } catch (NoSuchMethodError e) {
                    return new FallbackNativeApi();
                }
            }
        }
        this.nativeApi = LazyKt.lazy(new NativeApiInitializer());
    }

    /**
     * Static bridge that lets the lazy initializer and the fallback reach the private delegate
     * field.
     */
    public static final BluepadSdk getNativeApiDelegate(AccessibilityControllerImpl controller) {
        return controller.nativeApiDelegate;
    }

    private final NativeApi getNativeApi() {
        return (NativeApi)this.nativeApi.getValue();
    }

    // The pinpad is built in: its link is there as soon as the SDK is, within any timeout.
    private final boolean awaitTimeout(final long timeout, final TimeUnit unit) {
        this.timer.now();
        unit.toMillis(timeout);
        return this.nativeApiDelegate != null;
    }

    @Override
    public void speak(long delay, CharSequence message) {
        this.getNativeApi().speak(delay, message.toString());
    }

    @Override
    public void resume() {
        // A builder with no options set replaces the exclusion setup that pause sends.
        this.getNativeApi().configure(new NativeConfig.Builder().build());
    }

    @Override
    public void pause() {
        final NativeConfig.Builder builder = new NativeConfig.Builder()
                .setExclusionRects(true)
                .setTouchEnabled(true)
                .setGesturesEnabled(true);
        // Each rectangle is copied as left, top, right, bottom. An empty list still sends a config
        // with exclusion, touch and gestures enabled, but with no rectangles.
        for (Rect rect : this.rectProvider.read()) {
            builder.addRect(rect.left, rect.top, rect.right, rect.bottom);
        }
        this.getNativeApi().configure(builder.build());
    }


    @Override
    public List<AccessibilityMode> availableAccessibilityModes() {

        int[] modes = this.getNativeApi().getModes();

        // Each native code goes through IntToModeFunction, and mapNotNull drops the nulls it
        // returns for unknown codes, so [1, 2, 7] yields [HighContrast, Speech].
        return kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.mapNotNull(kotlin.collections.ArraysKt.asSequence(modes), IntToModeFunction.INSTANCE));
    }

    @Override
    public String formatAmount(long amount) {
        return this.getNativeApi().formatAmount(amount);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.getNativeApi().setEnabled(enabled);
    }
    @Override
    public void prepare(final AccessibilityMode mode, final ColorScheme config) {
        // With no mode, -1 is sent. HighContrast becomes 1 and Speech 2, matching
        // IntToModeFunction; any other non-null value throws NoWhenBranchMatchedException.
        int mode2 = -1;

        if (mode != null) {
            switch(mode) {
                case HighContrast:
                    mode2 = 1;
                    break;
                case Speech:
                    mode2 = 2;
                    break;
                default: {
                    throw new NoWhenBranchMatchedException();

                }
            }
        }

        // Scheme codes mirror IntToConfigFunction (WhiteOnBlack 1, BlackOnYellow 2, BlackOnWhite
        // 3, WhiteOnBlue 4); a null or any other scheme sends -1.
        int config2 = -1;
        if (config == ContrastScheme.HighContrastWhiteOnBlue) {
            config2 = 4;
        } else if (config == ContrastScheme.HighContrastWhiteOnBlack) {
            config2 = 1;
        } else if (config == ContrastScheme.HighContrastBlackOnYellow) {
            config2 = 2;
        } else if (config == ContrastScheme.HighContrastBlackOnWhite) {
            config2 = 3;
        }
        this.getNativeApi().setMode(mode2, config2);
    }

    @Override
    public List<ColorScheme> availableConfigurationsForAccessibilityMode(final AccessibilityMode accessibilityMode) {
        // Speech keeps the preset code 2 and HighContrast switches it to 1. Any other mode returns
        // an empty list without calling the native API.
        int mode = 2;
        switch (accessibilityMode) {
            case HighContrast:
                mode = 1;
                break;

            case Speech:
                break;

            default:
                return kotlin.collections.CollectionsKt.emptyList();
        }

        // Unknown config codes map to null in IntToConfigFunction and are dropped, so [4, 9]
        // yields [HighContrastWhiteOnBlue].
        return kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.mapNotNull(kotlin.collections.ArraysKt.asSequence(this.getNativeApi().availableConfigs(mode)), IntToConfigFunction.INSTANCE));
    }

    @Override
    public ReaderSession openSession(long timeout, TimeUnit unit) {
        // Returns null both when the wait check fails and when opening the link throws
        // IOException. The IOException is logged as a warning, so callers must handle null.
        if (awaitTimeout(timeout, unit)) {
            try {
                return new PinpadSession(this.nativeApiDelegate.openLink());
            } catch (IOException e) {
                Logger.Companion.create("AccessibilityController").warn("Opening the pinpad link failed", e);
                return null;
            }
        }
        return null;
    }

    /**
     * The SDK's pinpad link as a reader session: whole containers are read from it, frames are
     * written to it.
     */
    private static final class PinpadSession implements ReaderSession {
        /**
         * One container reader over the link's input is created per session and kept, so
         * successive read calls share it.
         */
        private final BluepadSdk.Link link;
        private final ContainerStreamReader input;

        PinpadSession(BluepadSdk.Link link) {
            this.link = link;
            this.input = new ContainerStreamReader(link.getInput());
        }

        @Override
        public Container read() {
            return input.read();
        }

        @Override
        public void writeFrame(ByteSource frame) throws IOException {
            link.getOutput().writeFrame(frame);
        }

        @Override
        public void close() throws IOException {
            // Input is closed first, then the link output; an IOException from the first close
            // skips the second.
            input.close();
            link.getOutput().close();
        }
    }

    public final class FallbackNativeApi implements NativeApi {

        @Override
        public int[] availableConfigs(int accessibilityMode) {
            return new int[0];
        }


        @Override
        public void setEnabled(final boolean b) {
            getNativeApiDelegate(AccessibilityControllerImpl.this);
            throw null;
        }

        @Override
        public void speak(long delay, String text) {
        }

        @Override
        public void setMode(int speech, int config) {
        }

        @Override
        public void configure(NativeConfig config) {
            getNativeApiDelegate(AccessibilityControllerImpl.this);
            throw null;
        }

        @Override
        public String formatAmount(long amount) {
            return String.valueOf(amount);
        }

        @Override
        public int[] getModes() {
            return new int[0];
        }
    }
}
