package app.checkout2;

/**
 * String ids of a QR payment's status screen (PaymentStatusFragment): the title and subtitle
 * while the payment is authorised, and the title once the buyer has scanned the code.
 */
public final class StatusTexts {
    private final int title;
    private final int subTitle;
    private final int scannedTitle;

    public StatusTexts(int title, int subTitle, int scannedTitle) {
        this.title = title;
        this.subTitle = subTitle;
        this.scannedTitle = scannedTitle;
    }

    public int getTitle() { return title; }
    public int getSubTitle() { return subTitle; }
    public int getScannedTitle() { return scannedTitle; }
}
