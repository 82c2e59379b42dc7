package app.checkout2;

/**
 * String ids of a QR payment's failure screen (BaseInfoFragment): a title per kind of failure, the
 * subtitles that go with them and the dismiss button's text.
 */
public final class UiConfig {
    private final int cancelledTitle;
    private final int cancelledByBuyerSubtitle;
    private final int networkErrorTitle;
    private final int networkErrorSubtitle;
    private final int productTitle;
    private final int productSubtitle;
    private final int timeoutTitle;
    private final int timeoutSubtitle;
    private final int locationErrorTitle;
    private final int activationTitle;
    private final int activationSubtitle;
    private final int genericErrorTitle;
    private final int genericErrorSubtitle;
    private final int dismissButtonText;

    public UiConfig(int cancelledTitle, int cancelledByBuyerSubtitle, int networkErrorTitle, int networkErrorSubtitle,
                    int productTitle, int productSubtitle, int timeoutTitle, int timeoutSubtitle, int locationErrorTitle,
                    int activationTitle, int activationSubtitle, int genericErrorTitle, int genericErrorSubtitle,
                    int dismissButtonText) {
        this.cancelledTitle = cancelledTitle;
        this.cancelledByBuyerSubtitle = cancelledByBuyerSubtitle;
        this.networkErrorTitle = networkErrorTitle;
        this.networkErrorSubtitle = networkErrorSubtitle;
        this.productTitle = productTitle;
        this.productSubtitle = productSubtitle;
        this.timeoutTitle = timeoutTitle;
        this.timeoutSubtitle = timeoutSubtitle;
        this.locationErrorTitle = locationErrorTitle;
        this.activationTitle = activationTitle;
        this.activationSubtitle = activationSubtitle;
        this.genericErrorTitle = genericErrorTitle;
        this.genericErrorSubtitle = genericErrorSubtitle;
        this.dismissButtonText = dismissButtonText;
    }

    public int getCancelledTitle() { return cancelledTitle; }
    public int getCancelledByBuyerSubtitle() { return cancelledByBuyerSubtitle; }
    public int getNetworkErrorTitle() { return networkErrorTitle; }
    public int getNetworkErrorSubtitle() { return networkErrorSubtitle; }
    public int getProductTitle() { return productTitle; }
    public int getProductSubtitle() { return productSubtitle; }
    public int getTimeoutTitle() { return timeoutTitle; }
    public int getTimeoutSubtitle() { return timeoutSubtitle; }
    public int getLocationErrorTitle() { return locationErrorTitle; }
    public int getActivationTitle() { return activationTitle; }
    public int getActivationSubtitle() { return activationSubtitle; }
    public int getGenericErrorTitle() { return genericErrorTitle; }
    public int getGenericErrorSubtitle() { return genericErrorSubtitle; }
    public int getDismissButtonText() { return dismissButtonText; }
}
