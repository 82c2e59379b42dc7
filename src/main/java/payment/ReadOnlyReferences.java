/*
 * Wraps a string-to-string map as a References value. Lookups, sizes and views are answered by the
 * wrapped map, every mutating Map method throws UnsupportedOperationException, and the contents
 * cross an Android Parcel as a count followed by key and value strings. The typed Map overrides
 * delegate to the get and has methods, after first screening out keys or values that are not
 * strings. Creator rebuilds the map as a LinkedHashMap, so entries come back in the order they
 * were written.
 */
package payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class ReadOnlyReferences implements References, Map<String, String>, KMappedMarker {
   public static final Parcelable.Creator<ReadOnlyReferences> CREATOR = new ReadOnlyReferences.Creator();
   /**
    * Stored as passed, not copied, so each call sees whatever the map holds at that moment.
    */
   private final Map<String, String> map;

   public ReadOnlyReferences(Map<String, String> map) {
      this.map = map;
   }

   public String getValue(String key) {
      return this.map.get(key);
   }

   public Set<Map.Entry<String, String>> getEntries() {
      return this.map.entrySet();
   }

   public Set<String> getKeys() {
      return this.map.keySet();
   }

   public int getSize() {
      return this.map.size();
   }

   public boolean hasKey(String key) {
      return this.map.containsKey(key);
   }

   public boolean hasValue(String value) {
      return this.map.containsValue(value);
   }

   public Collection<String> getValueCollection() {
      return this.map.values();
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      Map<String, String> map = this.map;
      // The count goes first so the reader knows how many pairs to consume; e.g. {a=1, b=2} writes
      // 2, "a", "1", "b", "2".
      parcel.writeInt(map.size());

      // Pairs follow the wrapped map's iteration order.
      for (Map.Entry<String, String> entry : map.entrySet()) {
         parcel.writeString(entry.getKey());
         parcel.writeString(entry.getValue());
      }

   }

   @Override
   public final String get(Object key) {
      // Map.get accepts any Object, but a non-String key cannot be present, so null is returned
      // without consulting the wrapped map.
      if (!(key instanceof String)) {
         return null;
      }

      return getValue((String) key);
   }

   @Override
   public final boolean containsKey(Object key) {
      // Uses the same screening as get, so a non-String key reports absent.
      if (!(key instanceof String)) {
         return false;
      }

      return this.hasKey((String) key);
   }

   @Override
   public final boolean containsValue(Object value) {
      if (!(value instanceof String)) {
         return false;
      }

      return this.hasValue((String) value);
   }

   @Override
   public final Set<Map.Entry<String, String>> entrySet() {
      return getEntries();
   }

   @Override
   public String computeIfAbsent(String key, Function<? super String, ? extends String> mappingFunction) {
      // This and each mutator below throw, so the contents can only be set through the constructor
      // or Creator.
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public boolean isEmpty() {
      return this.map.isEmpty();
   }

   @Override
   public void replaceAll(BiFunction<? super String, ? super String, ? extends String> function) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public String computeIfPresent(String key, BiFunction<? super String, ? super String, ? extends String> remappingFunction) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public String compute(String key, BiFunction<? super String, ? super String, ? extends String> remappingFunction) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public String merge(String key, String value, BiFunction<? super String, ? super String, ? extends String> remappingFunction) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public String put(String key, String value) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public String remove(Object key) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public void clear() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public String putIfAbsent(String key, String value) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public boolean remove(Object key, Object value) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public boolean replace(String key, String oldValue, String newValue) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public String replace(String key, String value) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public void putAll(Map<? extends String, ? extends String> m) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public final int size() {
      return getSize();
   }

   @Override
   public final Collection<String> values() {
      return getValueCollection();
   }

   @Override
   public final Set<String> keySet() {
      return getKeys();
   }

   public static final class Creator implements android.os.Parcelable.Creator<ReadOnlyReferences> {
      @Override
      public final ReadOnlyReferences createFromParcel(Parcel parcel) {
         int count = parcel.readInt();
         // Sized by the written count and ordered by insertion, which keeps the writer's order.
         AbstractMap<String, String> map = new LinkedHashMap<>(count);
         int index = 0;

         // The index check runs before each read, so a count of 0 returns an empty map at once.
         // For a count of 2, the loop reads two pairs and returns on the third pass.
         do {
            if (index == count) {
               return new ReadOnlyReferences(map);
            }

            // The key is read before the value because Java evaluates arguments left to right; a
            // repeated key would replace its earlier value.
            map.put(parcel.readString(), parcel.readString());
            ++index;
         } while(true);
      }

      @Override
      public final ReadOnlyReferences[] newArray(int size) {
         return new ReadOnlyReferences[size];
      }
   }
}
