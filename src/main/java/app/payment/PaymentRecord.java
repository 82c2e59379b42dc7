/*
 * Holds the details of one payment as immutable fields and moves them through an Android Parcel.
 * writeToParcel writes the fields in a fixed order and Creator.createFromParcel reads them back in
 * that same order, so adding, removing or reordering a field means changing both methods together.
 * The two nullable numbers, tipAmount and tipPercent, are written as -1 when null and read back as
 * null when -1. PaymentExtras travels as a nested Parcelable and is exposed through getConfig.
 */
package app.payment;

import android.os.Parcel;
import android.os.Parcelable;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PaymentRecord implements PaymentSession.SessionParcel {
   /**
    * Android looks up this static field by name to rebuild records; the marker argument only
    * selects the public constructor.
    */
   public static final Creator CREATOR = new Creator((DefaultConstructorMarker)null);
   private final long timestamp;
   /**
    * Nullable; a null value travels through the parcel as -1.
    */
   private final Long tipAmount;
   private final String sessionId;
   private final String merchantName;
   private final String cardBrand;
   private final String currency;
   private final String location;
   private final String errorMessage;
   private final String readerType;
   private final String cvm;
   private final String entryMode;
   private final String declineCode;
   private final long totalAmount;
   private final int installments;
   private final String serialNumber;
   private final String reference;
   /**
    * Nullable; a null value travels through the parcel as -1, like tipAmount.
    */
   private final Integer tipPercent;
   private final String readerVersion;
   /**
    * Exposed as getConfig rather than under its own name.
    */
   private final PaymentExtras card;
   private final String signature;

   /**
    * Stores each argument unchanged with no checks, so null strings and a null card are kept as
    * given.
    */
   public PaymentRecord(long timestamp, Long tipAmount, String sessionId, String merchantName, String cardBrand, String currency, String location, String errorMessage, String readerType, String cvm, String entryMode, String declineCode, long totalAmount, int installments, String serialNumber, String reference, Integer tipPercent, String readerVersion, PaymentExtras card, String signature) {
      this.timestamp = timestamp;
      this.tipAmount = tipAmount;
      this.sessionId = sessionId;
      this.merchantName = merchantName;
      this.cardBrand = cardBrand;
      this.currency = currency;
      this.location = location;
      this.errorMessage = errorMessage;
      this.readerType = readerType;
      this.cvm = cvm;
      this.entryMode = entryMode;
      this.declineCode = declineCode;
      this.totalAmount = totalAmount;
      this.installments = installments;
      this.serialNumber = serialNumber;
      this.reference = reference;
      this.tipPercent = tipPercent;
      this.readerVersion = readerVersion;
      this.card = card;
      this.signature = signature;
   }

   public String getCvm() {
      return this.cvm;
   }

   public String getDeclineCode() {
      return this.declineCode;
   }

   public String getErrorMessage() {
      return this.errorMessage;
   }

   public String getCardBrand() {
      return this.cardBrand;
   }

   public String getSessionId() {
      return this.sessionId;
   }

   public String getCurrency() {
      return this.currency;
   }

   public Long getTipAmount() {
      return this.tipAmount;
   }

   public long getTotalAmount() {
      return this.totalAmount;
   }

   public String getReaderType() {
      return this.readerType;
   }

   @Override
   public int describeContents() {
      // 0 flags no special contents such as file descriptors.
      return 0;
   }

   @Override
   public PaymentExtras getConfig() {
      return this.card;
   }

   public String getReference() {
      return this.reference;
   }

   public String getSerialNumber() {
      return this.serialNumber;
   }

   public Integer getTipPercent() {
      return this.tipPercent;
   }

   public String getEntryMode() {
      return this.entryMode;
   }

   public int getInstallments() {
      return this.installments;
   }

   public String getReaderVersion() {
      return this.readerVersion;
   }

   public String getSignature() {
      return this.signature;
   }

   public String getMerchantName() {
      return this.merchantName;
   }

   public String getLocation() {
      return this.location;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // Each write checks parcel on its own; a null parcel makes the whole method write nothing
      // without throwing.
      if (parcel != null) {
         parcel.writeLong(getTimestamp());
      }

      if (parcel != null) {
         Long tipAmount = getTipAmount();
         // null is written as -1, so a genuine tip of -1 reads back as null; a tip of 250 is
         // written and read back as 250.
         parcel.writeLong(tipAmount == null ? -1L : tipAmount.longValue());
      }

      if (parcel != null) {
         parcel.writeString(getSessionId());
      }

      if (parcel != null) {
         parcel.writeString(getMerchantName());
      }

      if (parcel != null) {
         parcel.writeString(getCardBrand());
      }

      if (parcel != null) {
         parcel.writeString(getCurrency());
      }

      if (parcel != null) {
         parcel.writeString(getLocation());
      }

      if (parcel != null) {
         parcel.writeString(getErrorMessage());
      }

      if (parcel != null) {
         parcel.writeString(getReaderType());
      }

      if (parcel != null) {
         parcel.writeString(getCvm());
      }

      if (parcel != null) {
         parcel.writeString(getEntryMode());
      }

      if (parcel != null) {
         parcel.writeString(getDeclineCode());
      }

      if (parcel != null) {
         parcel.writeLong(getTotalAmount());
      }

      if (parcel != null) {
         parcel.writeInt(getInstallments());
      }

      if (parcel != null) {
         parcel.writeString(getSerialNumber());
      }

      if (parcel != null) {
         parcel.writeString(getReference());
      }

      if (parcel != null) {
         Integer tipPercent = getTipPercent();
         parcel.writeInt(tipPercent == null ? -1 : tipPercent.intValue());
      }

      if (parcel != null) {
         parcel.writeString(getReaderVersion());
      }

      if (parcel != null) {
         // Writes the nested object's class and contents; createFromParcel reads it back with the
         // PaymentSession class loader.
         parcel.writeParcelable(getConfig(), flags);
      }

      if (parcel != null) {
         parcel.writeString(getSignature());
      }
   }

   public static final class Creator implements Parcelable.Creator<PaymentRecord> {
      private Creator() {
      }

      public Creator(DefaultConstructorMarker marker) {
         this();
      }

      @Override
      public PaymentRecord createFromParcel(Parcel parcel) {
         Long timestamp;
         // A null parcel leaves timestamp null, and the method then returns null before reading
         // anything else.
         if (parcel == null) {
            timestamp = null;
         } else {
            timestamp = parcel.readLong();
         }

         if (timestamp == null) {
            return null;
         }

         // From here, reads must follow writeToParcel's order exactly; a single mismatch shifts
         // every later field.
         long timestampValue = timestamp;
         // -1 marks an absent optional value.
         long tipAmountValue = parcel.readLong();
         Long tipAmount = tipAmountValue == -1L ? null : Long.valueOf(tipAmountValue);
         String sessionId = parcel.readString();
         String merchantName = parcel.readString();
         String cardBrand = parcel.readString();
         String currency = parcel.readString();
         String location = parcel.readString();
         String errorMessage = parcel.readString();
         String readerType = parcel.readString();
         String cvm = parcel.readString();
         String entryMode = parcel.readString();
         String declineCode = parcel.readString();
         long totalAmount = parcel.readLong();
         int installments = parcel.readInt();
         String serialNumber = parcel.readString();
         String reference = parcel.readString();
         int tipPercentValue = parcel.readInt();
         // Same -1 rule as tipAmount, so a stored percent of -1 comes back as null.
         Integer tipPercent = tipPercentValue == -1 ? null : Integer.valueOf(tipPercentValue);
         String readerVersion = parcel.readString();
         // The PaymentSession class loader resolves the PaymentExtras class stored in the parcel.
         PaymentExtras card = (PaymentExtras)parcel.readParcelable(PaymentSession.class.getClassLoader());
         String signature = parcel.readString();
         return new PaymentRecord(timestampValue, tipAmount, sessionId, merchantName, cardBrand, currency, location, errorMessage, readerType, cvm, entryMode, declineCode, totalAmount, installments, serialNumber, reference, tipPercent, readerVersion, card, signature);
      }

      @Override
      public PaymentRecord[] newArray(int size) {
         return new PaymentRecord[size];
      }
   }
}
