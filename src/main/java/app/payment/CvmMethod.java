package app.payment;

/**
 * How the cardholder is verified, as the reader reports it (tag 8 of a reader frame).
 */
public enum CvmMethod {
    OfflinePin,
    OnlinePin,
    Signature,
    NoCvm,
    OnDevice,
    Unknown
}
