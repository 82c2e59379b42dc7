/*
 * Holds a reader's hardware flags and converts them to and from a long bitmask. magstripeOnly is
 * derived in the constructor, so it never appears in the mask, and fromBitmask works it out again.
 */
package app.cardreader;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ReaderCapabilities {
    private final boolean bluetooth;
    private final boolean contactless;
    private final boolean keypad;
    private final boolean magstripe;
    private final boolean magstripeOnly;
    private final boolean printer;

    public ReaderCapabilities(
            boolean keypad,
            boolean printer,
            boolean contactless,
            boolean magstripe,
            boolean bluetooth) {
        this.keypad = keypad;
        this.printer = printer;
        this.contactless = contactless;
        this.magstripe = magstripe;
        this.bluetooth = bluetooth;
        // Magstripe without contactless gives true; any reader with contactless gives false.
        this.magstripeOnly = !contactless && magstripe;
    }

    public final long toBitmask() {
        // Bits: keypad 1, printer 2, contactless 4, magstripe 8, bluetooth 16. Example: keypad
        // plus contactless gives 5.
        long bitmask = keypad ? 1L : 0L;
        if (printer) {
            bitmask |= 2L;
        }
        if (contactless) {
            bitmask |= 4L;
        }
        if (magstripe) {
            bitmask |= 8L;
        }
        if (bluetooth) {
            bitmask |= 16L;
        }
        return bitmask;
    }

    public final boolean getBluetooth() {
        return bluetooth;
    }

    public final boolean getPrinter() {
        return printer;
    }

    public final boolean getContactless() {
        return contactless;
    }

    public final boolean getKeypad() {
        return keypad;
    }

    public final boolean getMagstripeOnly() {
        return magstripeOnly;
    }

    /**
     * GratuityReaderRegistry's names. A guess: a reader with a keypad takes the tip on its keys
     * (isSigned); one without asks for it in the app (isEnabled).
     */
    public final boolean isSigned() {
        return keypad;
    }

    public final boolean isEnabled() {
        return !keypad;
    }

    public final boolean getMagstripe() {
        return magstripe;
    }

    public static final class ReaderCapabilitiesFactory {
        private ReaderCapabilitiesFactory() {
        }

        public ReaderCapabilitiesFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Inverse of toBitmask, and higher bits are ignored. For example, 8 yields magstripe
         * alone, so magstripeOnly is true.
         */
        public final ReaderCapabilities fromBitmask(long input) {
            return new ReaderCapabilities(
                    (1 & input) != 0,
                    (input & 2) != 0,
                    (input & 4) != 0,
                    (input & 8) != 0,
                    (input & 16) != 0
            );
        }
    }

    public static final ReaderCapabilitiesFactory FACTORY = new ReaderCapabilitiesFactory(null);
}
