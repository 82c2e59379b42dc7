package payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A QR-payment transaction as TransactionParser reads it from the service; row keeps the source
 * JSON text. uuid and amount are always present, the rest may be null.
 */
public final class TransactionValue implements Transaction {
   public static final Parcelable.Creator<TransactionValue> CREATOR = new TransactionValue.Creator();
   private final String row;
   private final String type;
   private final String uuid;
   private final String receiverOrganization;
   private final long amount;
   private final String currency;
   private final String country;
   private final String referenceNumber;
   private final References references;
   private final String createdAt;
   private final Commission commission;
   private final TransactionDetails details;

   public TransactionValue(String row, String type, String uuid, String receiverOrganization, long amount, String currency, String country,
                           String referenceNumber, References references, String createdAt, Commission commission, TransactionDetails details) {
      this.row = row;
      this.type = type;
      this.uuid = uuid;
      this.receiverOrganization = receiverOrganization;
      this.amount = amount;
      this.currency = currency;
      this.country = country;
      this.referenceNumber = referenceNumber;
      this.references = references;
      this.createdAt = createdAt;
      this.commission = commission;
      this.details = details;
   }

   @Override
   public String getUuid() {
      return this.uuid;
   }

   @Override
   public String getType() {
      return this.type;
   }

   @Override
   public long getAmount() {
      return this.amount;
   }

   @Override
   public String getReceiverOrganization() {
      return this.receiverOrganization;
   }

   @Override
   public String getReferenceNumber() {
      return this.referenceNumber;
   }

   @Override
   public String getCreatedAt() {
      return this.createdAt;
   }

   @Override
   public Commission getCommission() {
      return this.commission;
   }

   @Override
   public String getCurrencyCode() {
      return currency;
   }

   @Override
   public TransactionDetails getDetails() {
      return this.details;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.row);
      parcel.writeString(this.type);
      parcel.writeString(this.uuid);
      parcel.writeString(this.receiverOrganization);
      parcel.writeLong(this.amount);
      parcel.writeString(this.currency);
      parcel.writeString(this.country);
      parcel.writeString(this.referenceNumber);
      parcel.writeParcelable(this.references, flags);
      parcel.writeString(this.createdAt);
      parcel.writeParcelable(this.commission, flags);
      parcel.writeParcelable(this.details, flags);
   }

   public static final class Creator implements Parcelable.Creator<TransactionValue> {
      @Override
      public TransactionValue createFromParcel(Parcel parcel) {
         ClassLoader loader = TransactionValue.class.getClassLoader();
         String row = parcel.readString();
         String type = parcel.readString();
         String uuid = parcel.readString();
         String receiverOrganization = parcel.readString();
         long amount = parcel.readLong();
         String currency = parcel.readString();
         String country = parcel.readString();
         String referenceNumber = parcel.readString();
         References references = parcel.readParcelable(loader);
         String createdAt = parcel.readString();
         Commission commission = parcel.readParcelable(loader);
         TransactionDetails details = parcel.readParcelable(loader);
         return new TransactionValue(row, type, uuid, receiverOrganization, amount, currency, country, referenceNumber, references, createdAt, commission, details);
      }

      @Override
      public TransactionValue[] newArray(int size) {
         return new TransactionValue[size];
      }
   }
}
