package com.zalsavel.android.auth.dto;

import json.JsonName;

/**
 * The user's QR-wallet flags as the user info sends them: one entry per wallet the user has data
 * for (PayPal, Venmo, Alipay), each left out when absent.
 */
public final class WalletFlagsDto {
    @JsonName("PAYPAL")
    private WalletDto payPal;
    @JsonName("VENMO")
    private WalletDto venmo;
    @JsonName("ALIPAY")
    private WalletDto alipay;

    public WalletDto getPayPal() {
        return payPal;
    }

    public WalletDto getVenmo() {
        return venmo;
    }

    public WalletDto getAlipay() {
        return alipay;
    }

    /** One wallet's flags; a missing flag reads as false. */
    public static final class WalletDto {
        @JsonName("ENABLED")
        private boolean enabled;
        @JsonName("SYNCED")
        private boolean synced;
        @JsonName("LOCKED")
        private boolean locked;
        @JsonName("ALLOWED")
        private boolean allowed;

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isSynced() {
            return synced;
        }

        public boolean isLocked() {
            return locked;
        }

        public boolean isAllowed() {
            return allowed;
        }
    }
}
