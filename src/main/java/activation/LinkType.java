/*
 * Names the four links on the consent screen, each with a string beginning with '#' returned by
 * getUrl; ConsentController.openLink relies on their order.
 */
package activation;

public enum LinkType {
    READ_MORE("#ReadMoreLink"),
    GENERAL_TERMS("#GeneralTermsLink"),
    PAYMENT_TERMS("#PaymentTermsLink"),
    PRIVACY_TERMS("#PrivacyPolicyLink");

    private final String url;

    LinkType(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }
}
