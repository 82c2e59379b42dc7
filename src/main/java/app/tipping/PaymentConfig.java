/*
 * Holds a user's payment settings and converts them to and from a binary stream.
 * PaymentConfig.write and Companion.read go through the fields in the same order, and each nested
 * type's own write and read handle its part of the stream, so both sides must change together.
 * Each optional part is preceded by a boolean presence flag. Reading also needs the session and
 * the TippingStore, because some gratuity values are not in the stream and are rebuilt from those
 * two sources.
 */
package app.tipping;

import app.auth.model.SessionInfo;
import app.diagnostics.AppInfoException;
import app.payment.RecordEntry;
import app.tipping2.TippingStore;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import logging.Logger;
import gratuity.Gratuity;
import kotlin.NoWhenBranchMatchedException;
import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * All fields are final; withPercentages returns a new instance instead of changing this one.
 */
public final class PaymentConfig {
    public static final Companion COMPANION = new Companion(null);
    private final Currency currency;
    private final List<RecordEntry> entries;
    private final boolean enabled;
    /**
     * Null when the stream's presence flag was false; in that case write emits only the false
     * flag.
     */
    private final TippingPresets presets;
    private final GratuityConfig gratuity;

    public PaymentConfig(Currency currency, List<RecordEntry> list, boolean enabled, TippingPresets tippingPresets, GratuityConfig gratuityConfig) {
        this.currency = currency;
        this.entries = list;
        this.enabled = enabled;
        this.presets = tippingPresets;
        this.gratuity = gratuityConfig;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final List<RecordEntry> getEntries() {
        return this.entries;
    }

    public final Currency getCurrency() {
        return this.currency;
    }

    public final GratuityConfig getGratuity() {
        return this.gratuity;
    }

    public final TippingPresets getPresets() {
        return this.presets;
    }

    /**
     * A version number plus integer preset values, serialised as a long, then an int count, then
     * each int.
     */
    public static final class TippingPresets {
        public static final Companion COMPANION = new Companion(null);
        private final long version;
        private final int[] values;

        public TippingPresets(long version, int[] values) {
            this.version = version;
            this.values = values;
        }

        public final long getVersion() {
            return this.version;
        }

        public final int[] getValues() {
            return this.values;
        }

        /**
         * Example: version 5 with values {10, 15, 20} writes 8 bytes for the long, 4 for the count
         * and 12 for the values, 24 bytes in all.
         */
        public final void write(DataOutputStream dataOutputStream) throws IOException {
            dataOutputStream.writeLong(this.version);
            dataOutputStream.writeInt(this.values.length);
            for (int value : this.values) {
                dataOutputStream.writeInt(value);
            }
        }

        public static final class Companion {
            private Companion() {
            }

            /**
             * The marker argument is ignored; this delegates to the private constructor so that
             * the static COMPANION field can be built.
             */
            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Reads exactly the layout that write produces. A negative count makes the array
             * allocation throw NegativeArraySizeException, and a stream that ends early throws
             * EOFException.
             */
            public final TippingPresets read(DataInputStream dataInputStream) throws IOException {
                long readLong = dataInputStream.readLong();
                int readInt = dataInputStream.readInt();
                int[] values = new int[readInt];
                for (int i = 0; i < readInt; i++) {
                    values[i] = dataInputStream.readInt();
                }
                return new TippingPresets(readLong, values);
            }
        }
    }

    /**
     * Only the type, label, amount and required flag go to the stream; gratuityEnabled, roundsUp
     * and a Percent type's amounts are rebuilt on read from the session and the TippingStore.
     */
    public static final class GratuityConfig {
        public static final Companion COMPANION = new Companion(null);
        private final boolean gratuityEnabled;
        private final String label;
        private final Gratuity type;
        private final int amount;
        private final boolean required;
        private final boolean roundsUp;

        public GratuityConfig(Gratuity gratuity, boolean gratuityEnabled, boolean roundsUp, String label, int amount, boolean required) {
            this.type = gratuity;
            this.gratuityEnabled = gratuityEnabled;
            this.roundsUp = roundsUp;
            this.label = label;
            this.amount = amount;
            this.required = required;
        }

        public final boolean isRequired() {
            return this.required;
        }

        public final int getAmount() {
            return this.amount;
        }

        public final String getLabel() {
            return this.label;
        }

        public final Gratuity getType() {
            return this.type;
        }

        public final boolean isGratuityEnabled() {
            return this.gratuityEnabled;
        }

        public final boolean isRoundsUp() {
            return this.roundsUp;
        }

        /**
         * Maps the type to a stable id: Extra is 1, Total is 2 and Percent is 3. These ids must
         * match Companion.read. A Percent type's amounts are not written.
         */
        public final void write(DataOutputStream dataOutputStream) throws IOException {
            Gratuity gratuity = this.type;
            int typeId = 1;
            if (!(gratuity instanceof Gratuity.Extra)) {
                if (gratuity instanceof Gratuity.Total) {
                    typeId = 2;
                } else if (gratuity instanceof Gratuity.Percent) {
                    typeId = 3;
                } else {
                    // Reached only for a Gratuity subtype other than the three known ones; nothing
                    // has been written to the stream at that point.
                    throw new NoWhenBranchMatchedException();
                }
            }
            dataOutputStream.writeInt(typeId);
            // writeUTF writes a two-byte length followed by modified UTF-8, and throws
            // UTFDataFormatException if the encoded label is longer than 65535 bytes.
            dataOutputStream.writeUTF(this.label);
            dataOutputStream.writeInt(this.amount);
            dataOutputStream.writeBoolean(this.required);
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Reverses write, then adds values taken from outside the stream. Example: id 3 builds
             * a Percent from TippingStore.getPercentages for the session's uuid, while an id such
             * as 4 throws IOException before the label is read.
             */
            public final GratuityConfig read(DataInputStream dataInputStream, SessionInfo sessionInfo, TippingStore tippingStore) throws IOException {
                Gratuity instance;
                int readInt = dataInputStream.readInt();
                if (readInt != 1) {
                    if (readInt != 2) {
                        if (readInt == 3) {
                            instance = new Gratuity.Percent(tippingStore.getPercentages(sessionInfo.getUuid()));
                        } else {
                            throw new IOException(Intrinsics.stringPlus("Unknown gratuity type ", Integer.valueOf(readInt)));
                        }
                    } else {
                        instance = Gratuity.Total.instance;
                    }
                } else {
                    instance = Gratuity.Extra.instance;
                }
                String readUTF = dataInputStream.readUTF();
                int amount = dataInputStream.readInt();
                boolean readBoolean = dataInputStream.readBoolean();
                // gratuityEnabled becomes true only if the session's feature set contains the
                // exact string GRATUITY; an empty set leaves it false.
                Set<String> features = sessionInfo.getFeatures();
                boolean gratuityEnabled = false;
                if (!(features instanceof Collection) || !features.isEmpty()) {
                    Iterator<String> it = features.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        } else if (Intrinsics.areEqual((String) it.next(), "GRATUITY")) {
                            gratuityEnabled = true;
                            break;
                        }
                    }
                }
                // roundsUp is taken from TippingStore.isTippingEnabled for the session, not from
                // the stream.
                return new GratuityConfig(instance, gratuityEnabled, tippingStore.isTippingEnabled(sessionInfo.getUuid()), readUTF, amount, readBoolean);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Reads the fields in the order write produced them; if any step throws, the stream is
         * left partway through the record.
         */
        public final PaymentConfig read(DataInputStream dataInputStream, SessionInfo sessionInfo, TippingStore tippingStore) throws IOException {
            Currency currency;
            String readUTF = dataInputStream.readUTF();
            // An unsupported currency code is logged with a payment-config-deserialize diagnostic,
            // then rethrown as an IOException that wraps the original IllegalArgumentException.
            try {
                currency = Currency.getInstance(readUTF);
            } catch (IllegalArgumentException e) {
                String message = Intrinsics.stringPlus("Failed to parse currency ", readUTF);
                LoggerFactory.getLogger(Logger.Companion).error(message, new AppInfoException("payment-config-deserialize", message, e));
                throw new IOException(e);
            }
            // Reads the entry count, then that many entries. The range 0 until n is empty for n of
            // zero or less, so a negative count gives an empty list, not an error. A range is not
            // a Collection, so the list starts with the default capacity of 10.
            Iterable indices = RangesKt.until(0, dataInputStream.readInt());
            Collection collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
            Iterator iterator = indices.iterator();
            while (iterator.hasNext()) {
                ((IntIterator) iterator).nextInt();
                collection.add(RecordEntry.READER.read(dataInputStream));
            }
            List entries = CollectionsKt.toList(collection);
            boolean readBoolean = dataInputStream.readBoolean();
            // Each optional part is read only when the boolean flag before it is true, matching
            // the flags that write emits.
            TippingPresets presets = dataInputStream.readBoolean() ? TippingPresets.COMPANION.read(dataInputStream) : null;
            GratuityConfig gratuity = dataInputStream.readBoolean() ? GratuityConfig.COMPANION.read(dataInputStream, sessionInfo, tippingStore) : null;
            return new PaymentConfig(currency, entries, readBoolean, presets, gratuity);
        }
    }

    /**
     * Example: currency EUR, no entries, enabled, no presets and no gratuity are written as UTF
     * EUR, int 0, true, false, false.
     */
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeUTF(this.currency.getCurrencyCode());
        dataOutputStream.writeInt(this.entries.size());
        for (RecordEntry recordEntry : this.entries) {
            recordEntry.write(dataOutputStream);
        }
        dataOutputStream.writeBoolean(this.enabled);
        TippingPresets tippingPresets = this.presets;
        if (tippingPresets != null) {
            dataOutputStream.writeBoolean(true);
            tippingPresets.write(dataOutputStream);
        } else {
            dataOutputStream.writeBoolean(false);
        }
        GratuityConfig gratuityConfig = this.gratuity;
        if (gratuityConfig != null) {
            dataOutputStream.writeBoolean(true);
            gratuityConfig.write(dataOutputStream);
        } else {
            dataOutputStream.writeBoolean(false);
        }
    }

    /**
     * Swaps in a new Percent gratuity built from the given list and copies every other field. When
     * there is no gratuity, or its type is not Percent, this same instance is returned unchanged.
     * The list is used as given.
     */
    public final PaymentConfig withPercentages(List<Integer> list) {
        GratuityConfig gratuityConfig = this.gratuity;
        if (gratuityConfig != null && (gratuityConfig.getType() instanceof Gratuity.Percent)) {
            return new PaymentConfig(this.currency, this.entries, this.enabled, this.presets, new GratuityConfig(new Gratuity.Percent(list), this.gratuity.isGratuityEnabled(), this.gratuity.isRoundsUp(), this.gratuity.getLabel(), this.gratuity.getAmount(), this.gratuity.isRequired()));
        }
        return this;
    }
}
