/*
 * Holds a transaction id and optional coordinates and writes them to an Android Parcel. The
 * coordinates are embedded inline behind a presence flag rather than written as a separately typed
 * parcelable.
 */
package payment;

import android.os.Parcel;
import android.os.Parcelable;

public final class TransactionDetailsData implements Transaction.TransactionDetails {
   public static final Parcelable.Creator<TransactionDetailsData> CREATOR = new TransactionDetailsData.Creator();
   private final String transactionId;
   private final Coordinates coordinates;

   public TransactionDetailsData(String transactionId, Coordinates coordinates) {
      this.transactionId = transactionId;
      this.coordinates = coordinates;
   }

   @Override
   public String getTransactionId() {
      return this.transactionId;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.transactionId);
      Coordinates coordinates = this.coordinates;
      if (coordinates == null) {
         parcel.writeInt(0);
      } else {
         parcel.writeInt(1);
         // Written inline without a class name, so the reader must call Coordinates.CREATOR
         // directly instead of readParcelable.
         coordinates.writeToParcel(parcel, flags);
      }

   }

   public static final class Creator implements android.os.Parcelable.Creator<TransactionDetailsData> {
      @Override
      public final TransactionDetailsData createFromParcel(Parcel parcel) {
         // Arguments evaluate left to right: the id string first, then the flag, then two
         // coordinate doubles only when the flag is 1.
         return new TransactionDetailsData(parcel.readString(),
                 parcel.readInt() == 0 ? null : Coordinates.CREATOR.createFromParcel(parcel) );
      }

      @Override
      public final TransactionDetailsData[] newArray(int size) {
         return new TransactionDetailsData[size];
      }
   }
}
