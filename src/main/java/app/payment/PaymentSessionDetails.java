package app.payment;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * What the card backend answers about a payment session: its token and references, seller and
 * customer, amount, installment count and status. Immutable; JsonUtils.copyWithReaderIdentifier
 * builds a copy with another reader identifier.
 */
public final class PaymentSessionDetails {
    private final String paymentSessionToken;
    private final String merchantReference;
    private final long createdAt;
    private final boolean sandbox;
    private final boolean pinVerified;
    private final boolean signatureVerified;
    private final String terminalId;
    private final String merchantId;
    private final String operatorId;
    private final String sellerName;
    private final String sellerAddress;
    private final String statementDescriptor;
    private final String note;
    private final String currencyCode;
    private final PaymentExtras extras;
    private final String receiptNote;
    private final String locale;
    private final String region;
    private final String customerName;
    private final String customerEmail;
    private final String readerIdentifier;
    private final String status;
    private final Long expiresAt;
    private final String cancelReason;
    private final long amount;
    private final int count;
    private final String statusMessage;
    private final String paymentNote;
    private final String signature;
    private final String cardInfo;

    public PaymentSessionDetails(String paymentSessionToken, String merchantReference, long createdAt, boolean sandbox, boolean pinVerified, boolean signatureVerified, String terminalId, String merchantId, String operatorId, String sellerName, String sellerAddress, String statementDescriptor, String note, String currencyCode, PaymentExtras extras, String receiptNote, String locale, String region, String customerName, String customerEmail, String readerIdentifier, String status, Long expiresAt, String cancelReason, long amount, int count, String statusMessage, String paymentNote, String signature, String cardInfo) {
        this.paymentSessionToken = paymentSessionToken;
        this.merchantReference = merchantReference;
        this.createdAt = createdAt;
        this.sandbox = sandbox;
        this.pinVerified = pinVerified;
        this.signatureVerified = signatureVerified;
        this.terminalId = terminalId;
        this.merchantId = merchantId;
        this.operatorId = operatorId;
        this.sellerName = sellerName;
        this.sellerAddress = sellerAddress;
        this.statementDescriptor = statementDescriptor;
        this.note = note;
        this.currencyCode = currencyCode;
        this.extras = extras;
        this.receiptNote = receiptNote;
        this.locale = locale;
        this.region = region;
        this.customerName = customerName;
        this.customerEmail = customerEmail;
        this.readerIdentifier = readerIdentifier;
        this.status = status;
        this.expiresAt = expiresAt;
        this.cancelReason = cancelReason;
        this.amount = amount;
        this.count = count;
        this.statusMessage = statusMessage;
        this.paymentNote = paymentNote;
        this.signature = signature;
        this.cardInfo = cardInfo;
    }

    /**
     * Bits of mask 1 << i give argument i its default: the two verification flags false, the
     * extras and the signature null.
     */
    public PaymentSessionDetails(String paymentSessionToken, String merchantReference, long createdAt, boolean sandbox, boolean pinVerified, boolean signatureVerified, String terminalId, String merchantId, String operatorId, String sellerName, String sellerAddress, String statementDescriptor, String note, String currencyCode, PaymentExtras extras, String receiptNote, String locale, String region, String customerName, String customerEmail, String readerIdentifier, String status, Long expiresAt, String cancelReason, long amount, int count, String statusMessage, String paymentNote, String signature, String cardInfo, int mask, DefaultConstructorMarker marker) {
        this(paymentSessionToken, merchantReference, createdAt, sandbox, (mask & 16) != 0 ? false : pinVerified, (mask & 32) != 0 ? false : signatureVerified, terminalId, merchantId, operatorId, sellerName, sellerAddress, statementDescriptor, note, currencyCode, (mask & 16384) != 0 ? null : extras, receiptNote, locale, region, customerName, customerEmail, readerIdentifier, status, expiresAt, cancelReason, amount, count, statusMessage, paymentNote, (mask & 268435456) != 0 ? null : signature, cardInfo);
    }

    public final String getPaymentSessionToken() {
        return this.paymentSessionToken;
    }

    public final String getMerchantReference() {
        return this.merchantReference;
    }

    public final long getCreatedAt() {
        return this.createdAt;
    }

    public final boolean isSandbox() {
        return this.sandbox;
    }

    public final boolean getPinVerified() {
        return this.pinVerified;
    }

    public final boolean getSignatureVerified() {
        return this.signatureVerified;
    }

    /**
     * ReaderSessionManager's name for the same slot: PaymentIdentifier (the first commit's copy of
     * these details) calls the fifth and sixth flags isCancellable and isRefundable.
     */
    public final boolean isRefundable() {
        return this.signatureVerified;
    }

    public final String getTerminalId() {
        return this.terminalId;
    }

    public final String getMerchantId() {
        return this.merchantId;
    }

    public final String getOperatorId() {
        return this.operatorId;
    }

    public final String getSellerName() {
        return this.sellerName;
    }

    public final String getSellerAddress() {
        return this.sellerAddress;
    }

    public final String getStatementDescriptor() {
        return this.statementDescriptor;
    }

    public final String getNote() {
        return this.note;
    }

    public final String getCurrencyCode() {
        return this.currencyCode;
    }

    public final PaymentExtras getExtras() {
        return this.extras;
    }

    public final String getReceiptNote() {
        return this.receiptNote;
    }

    public final String getLocale() {
        return this.locale;
    }

    public final String getRegion() {
        return this.region;
    }

    public final String getCustomerName() {
        return this.customerName;
    }

    public final String getCustomerEmail() {
        return this.customerEmail;
    }

    public final String getReaderIdentifier() {
        return this.readerIdentifier;
    }

    public final String getStatus() {
        return this.status;
    }

    public final Long getExpiresAt() {
        return this.expiresAt;
    }

    public final String getCancelReason() {
        return this.cancelReason;
    }

    public final long getAmount() {
        return this.amount;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getStatusMessage() {
        return this.statusMessage;
    }

    public final String getPaymentNote() {
        return this.paymentNote;
    }

    public final String getSignature() {
        return this.signature;
    }

    public final String getCardInfo() {
        return this.cardInfo;
    }

    // The receipt side (TransactionMapper, CardEventReporter) reads the details under its own
    // names; these are the fields each name stands for. The reader's type, version and entry mode
    // and the API reference are not among the details the backend sends, so they read as null.
    // The payment's id is its card payment uuid (readerIdentifier), the one refunds name.

    public final String getSessionId() {
        return this.readerIdentifier;
    }

    public final String getPaymentUuid() {
        return this.readerIdentifier;
    }

    public final String getMerchantName() {
        return this.sellerName;
    }

    public final String getCardBrand() {
        return this.cardInfo;
    }

    public final String getCurrency() {
        return this.currencyCode;
    }

    public final String getLocation() {
        return this.sellerAddress;
    }

    public final String getErrorMessage() {
        return this.statusMessage;
    }

    public final String getReference() {
        return this.merchantReference;
    }

    public final String getSerialNumber() {
        return this.readerIdentifier;
    }

    public final long getTotalAmount() {
        return this.amount;
    }

    public final int getInstallments() {
        return this.count;
    }

    /** How the cardholder was verified: PIN, signature, or neither (null). */
    public final String getCvm() {
        return this.pinVerified ? "PIN" : this.signatureVerified ? "SIGNATURE" : null;
    }

    public final Integer getSignatureLength() {
        return this.signature == null ? null : this.signature.length();
    }

    public final String getReaderVersion() {
        return null;
    }

    public final String getReaderType() {
        return null;
    }

    public final String getEntryMode() {
        return null;
    }

    public final String getApiReference() {
        return null;
    }

    @Override
    public String toString() {
        return "PaymentSessionDetails(" + this.paymentSessionToken + ", " + this.status + ", " + this.amount + ')';
    }
}
