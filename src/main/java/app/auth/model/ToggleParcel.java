/*
 * Wraps one boolean and moves it through an Android Parcel as a single byte. The Parcel
 * constructor decodes that byte through readEnabled, writeToParcel encodes it, and CREATOR lets
 * the platform rebuild instances. equals and hashCode depend only on the flag.
 */
package app.auth.model;

import android.os.Parcel;

import java.util.Objects;

public final class ToggleParcel implements TaxParcelable {
   public static final ToggleParcel.ParcelCreator CREATOR = new ToggleParcel.ParcelCreator(null);
   private final boolean enabled;

   /**
    * Any nonzero byte, such as 1 or -1, decodes as true; only 0 decodes as false.
    */
   private static boolean readEnabled(Parcel parcel) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
      boolean enabled;
      if (parcel.readByte() != 0) {
         enabled = true;
      } else {
         enabled = false;
      }

      return enabled;
   }

   public ToggleParcel(Parcel parcel) {
      this(readEnabled(parcel));
   }

   public ToggleParcel(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
      byte value;
      // Always writes exactly 1 or 0, so a written value decodes back to the same flag.
      if (this.isEnabled()) {
         value = 1;
      } else {
         value = 0;
      }

      parcel.writeByte(value);
   }

   public boolean equals(Object other) {
      boolean result;
      // Only another ToggleParcel with the same flag is equal; other TaxParcelable types never
      // are.
      if (other instanceof ToggleParcel && ((ToggleParcel)other).isEnabled() == this.isEnabled()) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public int hashCode() {
      return Objects.hash(this.isEnabled());
   }

   public static final class ParcelCreator implements android.os.Parcelable.Creator<ToggleParcel> {
      private ParcelCreator() {
      }

      public ToggleParcel createFromParcel(Parcel parcel) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
         return new ToggleParcel(parcel);
      }

      public ToggleParcel[] newArray(int size) {
         return new ToggleParcel[size];
      }

      public ParcelCreator(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }
   }
}
