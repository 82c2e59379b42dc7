/*
 * Holds per-Currency2 range tables, a timestamp and reader names, and flattens them for parcelling
 * into a Bundle of Bundles, then a long, then a string list. The Parcel constructor reverses that
 * sequence through readConfigByCurrency, readLong and readSupportedReaders, and getGroups and
 * getKeys expose the stored map and set to ServiceConfig callers. Deserialization throws on a
 * missing bundle, a missing Range, a null reader list or an outer key that names no Currency2
 * constant.
 */
package app.auth.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

/**
 * Parcelable config holding, per Currency2 constant, a map of named Range values, plus a
 * timestamp and a set of reader names. equals and hashCode cover all three.
 */
public final class TransactionConfig implements ServiceConfig {
    public static final Creator CREATOR = new Creator(null);
    /**
     * The constructor keeps the caller's map object itself; the cast only widens its declared
     * value type.
     */
    private final Map<Currency2, Map<String, Range>> configByCurrency;
    private final Set<String> supportedReaders;
    private final long timestamp;

    public static final class Creator implements Parcelable.Creator<TransactionConfig> {
        private Creator() {
        }

        public /* synthetic */ Creator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override // android.os.Parcelable.Creator
        public TransactionConfig createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new TransactionConfig(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public TransactionConfig[] newArray(int i) {
            return new TransactionConfig[i];
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        Bundle bundle = new Bundle();
        // The outer bundle gets one entry per currency, keyed by key.toString(), whose value is an
        // inner bundle mapping each range name to its Range parcelable.
        for (Map.Entry<Currency2, Map<String, Range>> entry : getGroups().entrySet()) {
            Currency2 key = entry.getKey();
            Map<String, Range> value = entry.getValue();
            String gattCallbackBridge = key.toString();
            Bundle bundle2 = new Bundle();
            for (Map.Entry<String, Range> entry2 : value.entrySet()) {
                bundle2.putParcelable(entry2.getKey(), entry2.getValue());
            }
            bundle.putBundle(gattCallbackBridge, bundle2);
        }
        parcel.writeBundle(bundle);
        parcel.writeLong(getTimestamp());
        // The reader set is written as a list; reading converts it back to a set.
        parcel.writeStringList(CollectionsKt.toList(getKeys()));
    }

    public TransactionConfig(Parcel parcel) {
        // Arguments are evaluated left to right, matching the write order: bundle first, then
        // timestamp, then readers. checkParcel null-checks the parcel before readConfigByCurrency
        // touches it.
        this(readConfigByCurrency(checkParcel(parcel)), parcel.readLong(), readSupportedReaders(parcel));
    }

    public TransactionConfig(Map<Currency2, ? extends Map<String, Range>> configByCurrency, long timestamp, Set<String> supportedReaders) {
        Intrinsics.checkNotNullParameter(configByCurrency, "configByCurrency");
        Intrinsics.checkNotNullParameter(supportedReaders, "supportedReaders");
        this.configByCurrency = (Map) configByCurrency;
        this.timestamp = timestamp;
        this.supportedReaders = supportedReaders;
    }

    @Override // app.auth.model.ServiceConfig
    public Set<String> getKeys() {
        return this.supportedReaders;
    }

    @Override // app.auth.model.ServiceConfig
    public Map<Currency2, Map<String, Range>> getGroups() {
        return this.configByCurrency;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof TransactionConfig) && Intrinsics.areEqual(((TransactionConfig) other).getGroups(), getGroups()) && ((TransactionConfig) other).getTimestamp() == getTimestamp() && Intrinsics.areEqual(((TransactionConfig) other).getKeys(), getKeys());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getGroups(), Long.valueOf(getTimestamp()), getKeys());
    }

    private static final Parcel checkParcel(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        return parcel;
    }

    private static final Map<Currency2, Map<String, Range>> readConfigByCurrency(Parcel parcel) {
        // The class loader lets the bundle rebuild the Range parcelables stored inside it; a
        // missing bundle fails checkNotNull with a NullPointerException.
        Bundle bundle = parcel.readBundle(TransactionConfig.class.getClassLoader());
        Intrinsics.checkNotNull(bundle);
        Iterable keys = bundle.keySet();
        Intrinsics.checkNotNullExpressionValue(keys, "keySet()");
        Iterable<String> iterable = keys;
        // LinkedHashMap keeps the order in which the bundle keys are iterated; its capacity comes
        // from the key count but is never below 16.
        Map map = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(iterable, 10)), 16));
        outer:
        for (String name : iterable) {
            // Each top-level key is the name of an enum constant
            Currency2[] values = Currency2.values();
            // A linear search over all constants compares name() to the key; a hit builds that
            // currency's range map and jumps to the next key via continue outer.
            for (int i = 0; i < values.length; i++) {
                Currency2 currency = values[i];
                if (Intrinsics.areEqual(currency.name(), name)) {
                    Bundle currencyBundle = bundle.getBundle(name);
                    Intrinsics.checkNotNull(currencyBundle);
                    Iterable rangeKeys = currencyBundle.keySet();
                    Intrinsics.checkNotNullExpressionValue(rangeKeys, "bundle.keySet()");
                    Map ranges = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(rangeKeys, 10)), 16));
                    for (Object rangeKey : rangeKeys) {
                        // Each inner key must map to a Range; a missing or null entry throws from
                        // checkNotNull.
                        Range range = (Range) currencyBundle.getParcelable((String) rangeKey);
                        Intrinsics.checkNotNull(range);
                        ranges.put(rangeKey, range);
                    }
                    Pair pair = TuplesKt.to(currency, ranges);
                    map.put(pair.getFirst(), pair.getSecond());
                    continue outer;
                }
            }
            // This is reached only when no constant's name equals the key, so one unknown currency
            // key aborts the whole read.
            throw new NoSuchElementException("Array contains no element matching the predicate.");
        }
        return map;
    }

    private static final Set<String> readSupportedReaders(Parcel parcel) {
        ArrayList<String> readers = parcel.createStringArrayList();
        Intrinsics.checkNotNull(readers);
        // A null list throws, and duplicates collapse: [a, a, b] becomes {a, b}.
        return CollectionsKt.toSet(readers);
    }
}
