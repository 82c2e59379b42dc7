/*
 * Holds two booleans and moves them through an Android Parcel as two bytes, enabled first and
 * secondary second. The Parcel constructor reads them back in that order, and CREATOR rebuilds
 * instances for the platform. equals and hashCode use both flags.
 */
package app.auth.model;

import android.os.Parcel;

import java.util.Objects;

public final class DualToggle implements FlagsParcelable {
   public static final DualToggle.ParcelCreator CREATOR = new DualToggle.ParcelCreator(null);
   private final boolean enabled;
   private final boolean secondary;

   public DualToggle(boolean enabled, boolean secondary) {
      this.enabled = enabled;
      this.secondary = secondary;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public boolean isSecondary() {
      return this.secondary;
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
      // The byte order here must match the reads in the Parcel constructor; enabled=false,
      // secondary=true writes 0 and then 1.
      parcel.writeByte((byte)(this.isEnabled() ? 1 : 0));
      parcel.writeByte((byte)(this.isSecondary() ? 1 : 0));
   }

   public boolean equals(Object other) {
      if (other instanceof DualToggle) {
         DualToggle that = (DualToggle)other;
         if (that.isEnabled() == this.isEnabled() && that.isSecondary() == this.isSecondary()) {
            return true;
         }
      }

      return false;
   }

   public int hashCode() {
      return Objects.hash(this.isEnabled(), this.isSecondary());
   }

   public DualToggle(final Parcel parcel) {
      // Arguments run left to right, so the first byte becomes enabled and the second becomes
      // secondary; any nonzero byte counts as true.
      this(parcel.readByte() != 0, parcel.readByte() != 0);
   }

   public static final class ParcelCreator implements android.os.Parcelable.Creator<DualToggle> {
      private ParcelCreator() {
      }

      public DualToggle createFromParcel(Parcel parcel) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
         return new DualToggle(parcel);
      }

      public DualToggle[] newArray(int size) {
         return new DualToggle[size];
      }

      public ParcelCreator(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }
   }
}
