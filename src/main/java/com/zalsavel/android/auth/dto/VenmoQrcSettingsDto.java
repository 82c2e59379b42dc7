/*
 * Holds two nullable Boolean flags, bound to the keys "enabled" and "checkoutEnabled", with value
 * equality over both.
 */
package com.zalsavel.android.auth.dto;

import androidx.annotation.Keep;

import java.util.Objects;

import json.JsonParamName;
import json.JsonName;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class VenmoQrcSettingsDto {

    @JsonName("enabled")
    private final Boolean isEnabled;
    @JsonName("checkoutEnabled")
    private final Boolean isCheckoutEnabled;

    public VenmoQrcSettingsDto(@JsonParamName("enabled") Boolean isEnabled,
                               @JsonParamName("checkoutEnabled") Boolean isCheckoutEnabled) {
        this.isEnabled = isEnabled;
        this.isCheckoutEnabled = isCheckoutEnabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VenmoQrcSettingsDto)) {
            return false;
        }
        VenmoQrcSettingsDto other = (VenmoQrcSettingsDto) obj;

        // Null-safe comparison, so null and Boolean.FALSE count as different values.
        return Intrinsics.areEqual(other.isEnabled, isEnabled)
                && Intrinsics.areEqual(other.isCheckoutEnabled, isCheckoutEnabled);
    }

    @Override
    public int hashCode() {
        // For example, TRUE and null give 31 * (31 * 1 + 1231) + 0 = 39122, since Boolean.TRUE
        // hashes to 1231.
        return Objects.hash(isEnabled, isCheckoutEnabled);
    }

    /**
     * May return null; unboxing it directly throws NullPointerException.
     */
    public final Boolean isCheckoutEnabled() {
        return isCheckoutEnabled;
    }

    public final Boolean isEnabled() {
        return isEnabled;
    }
}
