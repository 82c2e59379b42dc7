/*
 * Holds a transaction's commission figures (total, VAT amount, VAT rate, a model id and an
 * optional commission model) and moves them through an Android Parcel and back. writeToParcel and
 * Creator.createFromParcel must agree field for field. Each nullable number goes out as an int
 * flag, 0 for null and 1 for present, followed by the value only when it is present. The model id
 * string and the model as a parcelable come after the numbers.
 */
package payment;

import android.os.Parcel;
import android.os.Parcelable;

public final class CommissionData implements Transaction.Commission {
   public static final Parcelable.Creator<CommissionData> CREATOR = new CommissionData.Creator();
   private final Long totalAmount;
   private final Long vatAmount;
   private final Double vatRate;
   private final String modelId;
   private final CommissionModel model;

   public CommissionData(Long totalAmount, Long vatAmount, Double vatRate, String modelId, CommissionModel model) {
      this.totalAmount = totalAmount;
      this.vatAmount = vatAmount;
      this.vatRate = vatRate;
      this.modelId = modelId;
      this.model = model;
   }

   @Override
   public Long getVatAmount() {
      return this.vatAmount;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // Each nullable number costs one int when null, or an int plus the value otherwise; e.g.
      // totalAmount 500 writes 1 then 500, and null writes just 0.
      Long totalAmount = this.totalAmount;
      if (totalAmount == null) {
         parcel.writeInt(0);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(totalAmount);
      }

      Long vatAmount = this.vatAmount;
      if (vatAmount == null) {
         parcel.writeInt(0);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(vatAmount);
      }

      Double vatRate = this.vatRate;
      if (vatRate == null) {
         parcel.writeInt(0);
      } else {
         parcel.writeInt(1);
         parcel.writeDouble(vatRate);
      }

      parcel.writeString(this.modelId);
      // The model is written with its class, so the reader can rebuild it through the class
      // loader; a null model is written as a null marker.
      parcel.writeParcelable(this.model, flags);
   }

   public static final class Creator implements android.os.Parcelable.Creator<CommissionData> {
      @Override
      public final CommissionData createFromParcel(Parcel parcel) {
         // Reads must follow the write order exactly; a flag of 0 skips the value read, so the
         // next field starts right after the flag.
         Long totalAmount = parcel.readInt() == 0 ? null : Long.valueOf(parcel.readLong());
         Long vatAmount = parcel.readInt() == 0 ? null : Long.valueOf(parcel.readLong());
         Double vatRate = parcel.readInt() == 0 ? null : Double.valueOf(parcel.readDouble());

         return new CommissionData(
                 totalAmount,
                 vatAmount,
                 vatRate,
            parcel.readString(),
            (CommissionModel)parcel.readParcelable(CommissionData.class.getClassLoader())
         );
      }

      @Override
      public final CommissionData[] newArray(int size) {
         return new CommissionData[size];
      }
   }
}
