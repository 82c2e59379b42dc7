package app.auth.model;

/** Payment types a merchant can have enabled (ENABLED_PAYMENT_TYPES) and the QRC wallets. */
public enum PaymentType {
    CARD, CASH, INVOICE, PAYPAL, VENMO, ALIPAY
}
