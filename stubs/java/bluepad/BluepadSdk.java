/*
 * Stand-in for the built-in pinpad vendor SDK (a device library that cannot be had). init sets it
 * up once per process (reset drops it, for tests); the SDK then keeps the accessibility state of the pinpad screen (modes,
 * contrast configs, speech, touch configuration) and opens the pinpad's frame link. The pinpad
 * device itself is the fake card reader (standin.reader.FakeCardReader): the link is its in-memory
 * characteristic, so the frames the app writes are answered by the fake reader.
 */
package bluepad;

import android.content.Context;
import java.io.IOException;
import app.bluetooth.CharacteristicChannel;
import app.bluetooth.FrameReader;
import app.bluetooth.FrameWriter;
import app.bluetooth.WritableCharacteristic;
import standin.reader.FakeCardReader;

public final class BluepadSdk implements NativeApi {
    private static BluepadSdk instance;

    private final FakeCardReader pinpad = new FakeCardReader("Pinpad", 4711L);
    private volatile boolean enabled;
    private volatile int mode = -1;
    private volatile int config = -1;
    private volatile NativeConfig screen = new NativeConfig.Builder().build();
    private volatile String speech;

    private BluepadSdk() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new BluepadSdk();
        }
    }

    /** A terminal fresh from the factory (tests): the next init sets up a new SDK, its pinpad at its first software. */
    public static synchronized void reset() {
        instance = null;
    }

    /** The SDK set up by init; null before it. */
    public static synchronized BluepadSdk getInstance() {
        return instance;
    }

    /** The pinpad device behind the link. */
    public FakeCardReader getPinpad() {
        return pinpad;
    }

    public NativeApi getNativeApi() {
        return this;
    }

    /** Opens the pinpad's link; the pinpad is built in, so it is there at once. */
    public Link openLink() throws IOException {
        Object channel = pinpad.listServices().get(0).getServices().get(0);
        return new Link(((CharacteristicChannel) channel).openReader(),
                ((WritableCharacteristic) channel).openStream());
    }

    /** One open link to the pinpad: the frames it sends and the frames written to it. */
    public static final class Link {
        private final FrameReader input;
        private final FrameWriter output;

        Link(FrameReader input, FrameWriter output) {
            this.input = input;
            this.output = output;
        }

        public FrameReader getInput() {
            return input;
        }

        public FrameWriter getOutput() {
            return output;
        }
    }

    @Override
    public int[] getModes() {
        return new int[] {1, 2};
    }

    /** High contrast (1) and speech (2) each offer the four colour schemes of the pinpad's screen. */
    @Override
    public int[] availableConfigs(int accessibilityMode) {
        return accessibilityMode == 1 || accessibilityMode == 2 ? new int[] {1, 2, 3, 4} : new int[0];
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether the pinpad's LED lights are on. */
    public boolean isEnabled() {
        return enabled;
    }

    /** The screen configuration last applied. */
    public NativeConfig getScreen() {
        return screen;
    }

    @Override
    public void setMode(int mode, int config) {
        this.mode = mode;
        this.config = config;
    }

    public int getMode() {
        return mode;
    }

    public int getConfig() {
        return config;
    }

    @Override
    public void speak(long delay, String text) {
        this.speech = text;
    }

    /** The text the pinpad spoke last (SSML, as the app hands it over); null before any. */
    public String getSpeech() {
        return speech;
    }

    @Override
    public void configure(NativeConfig config) {
        this.screen = config;
    }

    @Override
    public String formatAmount(long amount) {
        return String.valueOf(amount);
    }
}
