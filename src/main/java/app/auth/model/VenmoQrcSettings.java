package app.auth.model;

/** Whether the merchant has Venmo QR payments, and Venmo checkout, turned on. */
public final class VenmoQrcSettings {
    private final boolean enabled;
    private final boolean checkoutEnabled;

    public VenmoQrcSettings(boolean enabled, boolean checkoutEnabled) {
        this.enabled = enabled;
        this.checkoutEnabled = checkoutEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isCheckoutEnabled() {
        return checkoutEnabled;
    }
}
