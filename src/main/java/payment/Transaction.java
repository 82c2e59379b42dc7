package payment;

import android.os.Parcelable;

/**
 * From TransactionParser, uuid and amount are always present; the other values may be null.
 */
public interface Transaction extends Parcelable {



  interface Commission  extends Parcelable {

     Long getVatAmount();

     interface CommissionModel  extends Parcelable {
    }
  }
  interface TransactionDetails  extends Parcelable {

     String getTransactionId();
  }
   String getUuid();

   String getType();

   long getAmount();

   String getReceiverOrganization();

   String getReferenceNumber();

   String getCreatedAt();

   Commission getCommission();

   TransactionDetails getDetails();

   /** The ISO 4217 code of the amounts, or null where the answer gave none. */
   default String getCurrencyCode() {
      return null;
   }


}
