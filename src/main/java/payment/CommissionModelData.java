/*
 * Carries a commission model made of an optional fixed amount and an optional percentage, and
 * writes it to an Android Parcel and reads it back in the same order.
 */
package payment;

import android.os.Parcel;
import android.os.Parcelable;

public final class CommissionModelData implements Transaction.Commission.CommissionModel {
   public static final Parcelable.Creator<CommissionModelData> CREATOR = new CommissionModelData.Creator();
   private final Long fixed;
   private final Double percentage;

   public CommissionModelData(Long fixed, Double percentage) {
      this.fixed = fixed;
      this.percentage = percentage;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // Both fields use the same flag scheme, an int 0 for null or 1 followed by the value; e.g.
      // fixed null and percentage 2.5 write 0, 1, 2.5.
      Long fixed = this.fixed;
      if (fixed == null) {
         parcel.writeInt(0);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(fixed);
      }

      Double percentage = this.percentage;
      if (percentage == null) {
         parcel.writeInt(0);
      } else {
         parcel.writeInt(1);
         parcel.writeDouble(percentage);
      }

   }

   public static final class Creator implements android.os.Parcelable.Creator<CommissionModelData> {
      @Override
      public final CommissionModelData createFromParcel(Parcel parcel) {
         Long fixed = parcel.readInt() == 0 ? null : Long.valueOf(parcel.readLong());
         Double percentage;
         // The flag decides whether a double follows; reading one unconditionally would shift
         // every later read in the parcel.
         if (parcel.readInt() == 0) {
            percentage = null;
         } else {
            percentage = parcel.readDouble();
         }

         return new CommissionModelData(fixed, percentage);
      }

      @Override
      public final CommissionModelData[] newArray(int size) {
         return new CommissionModelData[size];
      }
   }
}
