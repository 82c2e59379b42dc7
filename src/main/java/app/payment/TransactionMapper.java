/*
 * Builds a PaymentRecord from payment session details, copying most fields straight across and
 * deriving two: the gratuity, parsed from the extras, and the extras merged with the details
 * through withDetails.
 */
package app.payment;

/**
 * Converts payment session details into a session parcel.
 */
public final class TransactionMapper {
    public static final PaymentSession.SessionParcel toTransactionInfo(PaymentSessionDetails details) {
        long createdAt = details.getCreatedAt();

        // An unparsable gratuity is treated as missing
        Long gratuity;
        // gratuity is null when extras are absent, the gratuityAmount key is missing or its text
        // is not a whole number: 250 gives 250L, while 2.50 throws NumberFormatException and gives
        // null.
        try {
            PaymentExtras extras = details.getExtras();
            if(extras != null) {
                String value = extras.getExtra("gratuityAmount");
                if(value != null) {
                    gratuity = Long.parseLong(value);
                } else {
                    gratuity = null;
                }
            } else {
                gratuity = null;
            }
        } catch (NumberFormatException e) {
            gratuity = null;
        }

        String sessionId = details.getSessionId();
        String merchantName = details.getMerchantName();
        String cardBrand = details.getCardBrand();
        String currency = details.getCurrency();
        String location = details.getLocation();
        String errorMessage = details.getErrorMessage();
        String readerVersion = details.getReaderVersion();
        String reference = details.getReference();
        String readerType = details.getReaderType();
        String readerId = details.getSerialNumber();
        long amount = details.getTotalAmount();
        // PaymentRecord takes its twenty arguments by position, so these locals must be passed in
        // exactly this order; a local's name does not always match the getter it reads, e.g.
        // entryMode holds getInstallments().
        int entryMode = details.getInstallments();
        String crypto = details.getEntryMode();
        String cryptoSerialNumber = details.getCvm();
        Integer sessionTag = details.getSignatureLength();
        String cryptogram = details.getApiReference();
        PaymentExtras extras2 = details.getExtras();
        // withDetails is called only when extras exist; otherwise the record gets null extras.
        PaymentExtras extras3 = extras2 == null ? null : extras2.withDetails(details);
        String signature = details.getSignature();
        return new PaymentRecord(createdAt, gratuity, sessionId, merchantName,
                cardBrand, currency, location, errorMessage, readerVersion, reference,
                readerType, readerId, amount, entryMode, crypto, cryptoSerialNumber,
                sessionTag, cryptogram, extras3, signature);
    }
}
