/*
 * Parcelable value made of two optional Long bounds and an optional label, with equality and
 * hashing over all three. A Parcel stores from, to and label in that order. Reading goes through
 * readBounds and a private constructor so that both bounds are read before the label. CREATOR
 * rebuilds instances from a Parcel.
 */
package app.auth.model;

import android.os.Parcel;

import java.util.Objects;

public final class Range implements RangeSpec {
   public static final Range.ParcelCreator CREATOR = new Range.ParcelCreator(null);
   private final Long from;
   private final Long to;
   private final String label;

   /**
    * Reads the two bounds written by writeValue and returns them in a two-slot array; a null or
    * non-Long value becomes null in its slot.
    */
   private static Long[] readBounds(Parcel parcel) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
      Class<Long> longClass = long.class;
      Long to = null;
      // long.class is a primitive type, and its getClassLoader returns null, so readValue uses its
      // default loader.
      Object value = parcel.readValue(longClass.getClassLoader());
      Long from;
      if (value instanceof Long) {
         from = (Long)value;
      } else {
         from = null;
      }

      value = parcel.readValue(longClass.getClassLoader());
      if (value instanceof Long) {
         to = (Long)value;
      }

      return new Long[]{from, to};
   }

   /**
    * This constructor exists because this(...) must come first: readBounds runs as the argument,
    * and then readString here reads the label last.
    */
   private Range(Long[] bounds, Parcel parcel) {
      this(bounds[0], bounds[1], parcel.readString());
   }

   public Range(Parcel parcel) {
      this(readBounds(parcel), parcel);
   }

   public Range(Long from, Long to, String label) {
      this.from = from;
      this.to = to;
      this.label = label;
   }

   public Long getFrom() {
      return this.from;
   }

   public Long getTo() {
      return this.to;
   }

   public String getLabel() {
      return this.label;
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
      // writeValue records a type tag, so a null bound round-trips as null; Range(5L, null, "a")
      // writes 5, null, "a" and reads back as an equal Range.
      parcel.writeValue(this.getFrom());
      parcel.writeValue(this.getTo());
      parcel.writeString(this.getLabel());
   }

   public boolean equals(Object other) {
      if (other instanceof Range) {
         Range that = (Range)other;
         if (kotlin.jvm.internal.Intrinsics.areEqual(that.getFrom(), this.getFrom()) && kotlin.jvm.internal.Intrinsics.areEqual(that.getTo(), this.getTo()) && kotlin.jvm.internal.Intrinsics.areEqual(that.getLabel(), this.getLabel())) {
            return true;
         }
      }

      return false;
   }

   public int hashCode() {
      return Objects.hash(this.getFrom(), this.getTo(), this.getLabel());
   }

   public static final class ParcelCreator implements android.os.Parcelable.Creator<Range> {
      private ParcelCreator() {
      }

      public Range createFromParcel(Parcel parcel) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
         return new Range(parcel);
      }

      public Range[] newArray(int size) {
         return new Range[size];
      }

      public ParcelCreator(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }
   }
}
