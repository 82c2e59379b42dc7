/*
 * Immutable record of one payment's identifiers, merchant and terminal details, card data and
 * timing, set once through a constructor and read back through getters. The full constructor
 * stores each of its thirty arguments as given, with no checks, so null strings pass straight
 * through. The second constructor takes the same thirty values plus an int bitmask. Each set bit
 * from 16 upward replaces the matching argument with false, null or 0 before delegating to the
 * full constructor. The result is that callers can leave chosen values at their defaults without
 * naming them.
 */
package app.payment;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * All fields are final and assigned only in the full constructor, so an instance never changes
 * after it is built.
 */
public final class PaymentIdentifier {
    /**
     * The first four fields (token, reference, createdAt, isSandbox) have no bit in the defaulting
     * constructor's mask, so they always come from the caller.
     */
    private final String paymentSessionToken;
    private final String merchantReference;
    private final long createdAt;
    private final boolean isSandbox;
    private final boolean isCancellable;
    private final boolean isRefundable;
    private final String description;
    private final String currency;
    private final String merchantName;
    private final String terminalId;
    private final String orderId;
    private final String note;
    private final String merchantId;
    private final String locale;
    private final String location;
    private final String posId;
    private final String paymentMethod;
    private final String authCode;
    private final String accountNumber;
    private final String accountType;
    private final String cardBrand;
    private final String verificationMethod;
    private final String receiptId;
    private final String sessionId;
    /**
     * expiresAt and retryCount are primitives, so the defaulting constructor gives them 0 rather
     * than null when their mask bits are set.
     */
    private final long expiresAt;
    private final int retryCount;
    private final String cardNumber;
    private final String applicationLabel;
    /**
     * Boxed so it can be null; the defaulting constructor uses null, not 0, when bit 268435456 is
     * set.
     */
    private final Integer installments;
    /**
     * Null when the defaulting constructor is called with bit 536870912 set.
     */
    private final CardInfo cardInfo;

    /**
     * Assigns each argument to its field in declaration order, storing references exactly as
     * passed, with no validation.
     */
    public PaymentIdentifier(String paymentSessionToken, String merchantReference, long createdAt, boolean isSandbox, boolean isCancellable, boolean isRefundable, String description, String currency, String merchantName, String terminalId, String orderId, String note, String merchantId, String locale, String location, String posId, String paymentMethod, String authCode, String accountNumber, String accountType, String cardBrand, String verificationMethod, String receiptId, String sessionId, long expiresAt, int retryCount, String cardNumber, String applicationLabel, Integer installments, CardInfo cardInfo) {
        this.paymentSessionToken = paymentSessionToken;
        this.merchantReference = merchantReference;
        this.createdAt = createdAt;
        this.isSandbox = isSandbox;
        this.isCancellable = isCancellable;
        this.isRefundable = isRefundable;
        this.description = description;
        this.currency = currency;
        this.merchantName = merchantName;
        this.terminalId = terminalId;
        this.orderId = orderId;
        this.note = note;
        this.merchantId = merchantId;
        this.locale = locale;
        this.location = location;
        this.posId = posId;
        this.paymentMethod = paymentMethod;
        this.authCode = authCode;
        this.accountNumber = accountNumber;
        this.accountType = accountType;
        this.cardBrand = cardBrand;
        this.verificationMethod = verificationMethod;
        this.receiptId = receiptId;
        this.sessionId = sessionId;
        this.expiresAt = expiresAt;
        this.retryCount = retryCount;
        this.cardNumber = cardNumber;
        this.applicationLabel = applicationLabel;
        this.installments = installments;
        this.cardInfo = cardInfo;
    }

    /**
     * Mask bits follow argument order: the argument at index n (counting from 0) is controlled by
     * bit 1 << n. The mask starts at isCancellable (index 4, bit 16) and ends at cardInfo (index
     * 29, bit 536870912). Bits 1, 2, 4 and 8 are never read, and the marker argument is not used.
     */
    public PaymentIdentifier(String paymentSessionToken, String merchantReference, long createdAt, boolean isSandbox, boolean isCancellable, boolean isRefundable, String description, String currency, String merchantName, String terminalId, String orderId, String note, String merchantId, String locale, String location, String posId, String paymentMethod, String authCode, String accountNumber, String accountType, String cardBrand, String verificationMethod, String receiptId, String sessionId, long expiresAt, int retryCount, String cardNumber, String applicationLabel, Integer installments, CardInfo cardInfo, int mask, DefaultConstructorMarker marker) {
        // Example: mask = 80 (16 + 64) makes isCancellable false and description null, while every
        // other argument passes through unchanged. The cardInfo test is written with == 0 but has
        // the same effect as the others.
        this(paymentSessionToken, merchantReference, createdAt, isSandbox, (mask & 16) != 0 ? false : isCancellable, (mask & 32) != 0 ? false : isRefundable, (mask & 64) != 0 ? null : description, (mask & 128) != 0 ? null : currency, (mask & 256) != 0 ? null : merchantName, (mask & 512) != 0 ? null : terminalId, (mask & 1024) != 0 ? null : orderId, (mask & 2048) != 0 ? null : note, (mask & 4096) != 0 ? null : merchantId, (mask & 8192) != 0 ? null : locale, (mask & 16384) != 0 ? null : location, (mask & 32768) != 0 ? null : posId, (mask & 65536) != 0 ? null : paymentMethod, (mask & 131072) != 0 ? null : authCode, (mask & 262144) != 0 ? null : accountNumber, (mask & 524288) != 0 ? null : accountType, (mask & 1048576) != 0 ? null : cardBrand, (mask & 2097152) != 0 ? null : verificationMethod, (mask & 4194304) != 0 ? null : receiptId, (mask & 8388608) != 0 ? null : sessionId, (mask & 16777216) != 0 ? 0 : expiresAt, (mask & 33554432) != 0 ? 0 : retryCount, (mask & 67108864) != 0 ? null : cardNumber, (mask & 134217728) != 0 ? null : applicationLabel, (mask & 268435456) != 0 ? null : installments, (mask & 536870912) == 0 ? cardInfo : null);
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final String getMerchantId() {
        return this.merchantId;
    }

    public final String getPosId() {
        return this.posId;
    }

    public final long getCreatedAt() {
        return this.createdAt;
    }

    public final String getMerchantName() {
        return this.merchantName;
    }

    public final String getAccountNumber() {
        return this.accountNumber;
    }

    public final String getAccountType() {
        return this.accountType;
    }

    public final String getTerminalId() {
        return this.terminalId;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getPaymentMethod() {
        return this.paymentMethod;
    }

    public final String getCurrency() {
        return this.currency;
    }

    public final String getLocale() {
        return this.locale;
    }

    public final String getCardBrand() {
        return this.cardBrand;
    }

    public final String getOrderId() {
        return this.orderId;
    }

    public final String getNote() {
        return this.note;
    }

    public final String getLocation() {
        return this.location;
    }

    /**
     * Returns 0 when the instance was built by the defaulting constructor with bit 16777216 set.
     */
    public final long getExpiresAt() {
        return this.expiresAt;
    }

    public final String getAuthCode() {
        return this.authCode;
    }

    public final String getApplicationLabel() {
        return this.applicationLabel;
    }

    public final String getCardNumber() {
        return this.cardNumber;
    }

    /**
     * May be null, either from the caller or from mask bit 268435456 in the defaulting
     * constructor.
     */
    public final Integer getInstallments() {
        return this.installments;
    }

    /**
     * Returns 0 when the instance was built by the defaulting constructor with bit 33554432 set.
     */
    public final int getRetryCount() {
        return this.retryCount;
    }

    public final CardInfo getCardInfo() {
        return this.cardInfo;
    }

    public final String getMerchantReference() {
        return this.merchantReference;
    }

    /**
     * False when the defaulting constructor had bit 32 set, whatever value was passed.
     */
    public final boolean isRefundable() {
        return this.isRefundable;
    }

    public final boolean isSandbox() {
        return this.isSandbox;
    }

    public final String getPaymentSessionToken() {
        return this.paymentSessionToken;
    }

    public final String getVerificationMethod() {
        return this.verificationMethod;
    }

    public final String getReceiptId() {
        return this.receiptId;
    }
}
