/*
 * Parcelable pair of two nullable strings, written and read in the order first, second. CREATOR
 * rebuilds an instance through the Parcel constructor. equals and hashCode compare both strings,
 * and null counts as equal only to null.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class StringPair implements Parcelable {
   public static final StringPair.ParcelCreator CREATOR = new StringPair.ParcelCreator(null);
   private final String first;
   private final String second;

   public StringPair(String first, String second) {
      this.first = first;
      this.second = second;
   }

   public StringPair(Parcel parcel) {
      // Left-to-right argument order makes the first readString fill first and the second fill
      // second, matching writeToParcel.
      this(parcel.readString(), parcel.readString());
   }

   public String getFirst() {
      return this.first;
   }

   public String getSecond() {
      return this.second;
   }

   public int describeContents() {
      return 0;
   }

   public boolean equals(Object other) {
      if (other instanceof StringPair) {
         StringPair that = (StringPair)other;
         // Intrinsics.areEqual treats two nulls as equal, so StringPair(null, "x") equals another
         // StringPair(null, "x").
         if (kotlin.jvm.internal.Intrinsics.areEqual(that.getFirst(), this.getFirst()) && kotlin.jvm.internal.Intrinsics.areEqual(that.getSecond(), this.getSecond())) {
            return true;
         }
      }

      return false;
   }

   public int hashCode() {
      return Objects.hash(this.getFirst(), this.getSecond());
   }

   public void writeToParcel(Parcel parcel, int flags) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
      // writeString accepts null, so a null field is written and read back as null.
      parcel.writeString(this.getFirst());
      parcel.writeString(this.getSecond());
   }

   public static final class ParcelCreator implements android.os.Parcelable.Creator<StringPair> {
      private ParcelCreator() {
      }

      public StringPair createFromParcel(Parcel parcel) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
         return new StringPair(parcel);
      }

      public StringPair[] newArray(int size) {
         return new StringPair[size];
      }

      public ParcelCreator(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }
   }
}
