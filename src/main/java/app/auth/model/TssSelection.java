/*
 * Carries one ConsentStatus through an Android Parcel as the constant's name string. readStatus
 * turns the stored name back into a constant, and CREATOR rebuilds instances through the Parcel
 * constructor. Equality is based on getUserConfig and accepts any AuthDataSource, not only this
 * class.
 */
package app.auth.model;

import android.os.Parcel;

import java.util.Objects;

public final class TssSelection implements AuthDataSource {
   public static final TssSelection.ParcelCreator CREATOR = new TssSelection.ParcelCreator(null);
   private final ConsentStatus tss;

   /**
    * Compares the name with the first three ConsentStatus constants in declaration order and
    * returns the first match.
    */
   private static ConsentStatus readStatus(Parcel parcel) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
      String name = parcel.readString();
      ConsentStatus[] statuses = ConsentStatus.values();
      byte index = 0;
      ConsentStatus status;

      while(true) {
         if (index < 3) {
            status = statuses[index];
            // name() is never null, so a null string from readString matches nothing and ends in
            // the fallback below.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(status.name(), name)) {
               ++index;
               continue;
            }
         } else {
            status = null;
         }

         // Unknown names fall back to "no decision"
         if (status == null) {
            status = ConsentStatus.NO_TSS_OPT_IN_OUT_DECISION;
         }

         break;
      }

      return status;
   }

   public TssSelection(Parcel parcel) {
      this(readStatus(parcel));
   }

   public TssSelection(ConsentStatus tss) {
      // Null statuses are rejected here, so getUserConfig().name() in writeToParcel always has a
      // constant to call on.
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tss, "tss");
      this.tss = tss;
   }

   public ConsentStatus getUserConfig() {
      return this.tss;
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
      parcel.writeString(this.getUserConfig().name());
   }

   public boolean equals(Object other) {
      return other instanceof AuthDataSource && ((AuthDataSource)other).getUserConfig() == this.getUserConfig();
   }

   public int hashCode() {
      return Objects.hash(this.getUserConfig());
   }

   public static final class ParcelCreator implements android.os.Parcelable.Creator<TssSelection> {
      private ParcelCreator() {
      }

      public TssSelection createFromParcel(Parcel parcel) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
         return new TssSelection(parcel);
      }

      public TssSelection[] newArray(int size) {
         return new TssSelection[size];
      }

      public ParcelCreator(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }
   }
}
