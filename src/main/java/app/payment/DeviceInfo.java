/*
 * Holds two translated device-scope strings and a long, read through getAddress, getDisplayName
 * and getTimestamp. The two nested subclasses differ only in which message keys fill the strings.
 * GratuityReaderRegistry builds them for its error messages, where the long carries a limit or a
 * capped total rather than a time.
 */
package app.payment;

import app.cardreader.Translator;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class DeviceInfo {
    /**
     * Subclasses reach this private constructor through the marker constructor below, which
     * ignores its argument.
     */
    private DeviceInfo() {
    }

    public DeviceInfo(DefaultConstructorMarker marker) {
        this();
    }

    public abstract String getAddress();

    public abstract String getDisplayName();

    public abstract long getTimestamp();

    public static final class DeviceInfoByResource extends DeviceInfo {
        private final String name;
        private final String identifier;
        private final long timestamp;

        public DeviceInfoByResource(Translator resources, int resourceId, long timestamp) {
            super((DefaultConstructorMarker) null);
            Translator.TranslationScope scope = Translator.TranslationScope.Device;
            // The amountTitle text is what getAddress returns, while the text for resourceId is
            // what getDisplayName returns.
            this.name = resources.getString(scope, MessageKeys.amountTitle);
            this.identifier = resources.getString(scope, resourceId);
            this.timestamp = timestamp;
        }

        @Override
        public String getDisplayName() {
            return this.identifier;
        }

        @Override
        public String getAddress() {
            return this.name;
        }

        @Override
        public long getTimestamp() {
            return this.timestamp;
        }
    }

    public static final class DeviceInfoFromDevice extends DeviceInfo {
        private final String model;
        private final String serial;
        private final long timestamp;

        /**
         * Both strings come from fixed keys: the deviceTitle text is returned as the address and
         * the deviceMessage text as the display name.
         */
        public DeviceInfoFromDevice(Translator resources, long timestamp) {
            super((DefaultConstructorMarker) null);
            Translator.TranslationScope scope = Translator.TranslationScope.Device;
            this.serial = resources.getString(scope, MessageKeys.deviceTitle);
            this.model = resources.getString(scope, MessageKeys.deviceMessage);
            this.timestamp = timestamp;
        }

        @Override
        public String getDisplayName() {
            return this.model;
        }

        @Override
        public String getAddress() {
            return this.serial;
        }

        @Override
        public long getTimestamp() {
            return this.timestamp;
        }
    }
}
