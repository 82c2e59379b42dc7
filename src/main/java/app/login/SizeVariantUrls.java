/*
 * Derives three URL variants from one template by replacing every "[size]" placeholder with l, m
 * or s once in the constructor, then serves the stored strings through the SizeUrls getters.
 */
package app.login;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class SizeVariantUrls implements LoginService.SizeUrls {
    private final String baseUrl;

    private final String large;
    private final String medium;
    private final String small;


    public SizeVariantUrls(String baseUrl) {
        // The template is kept only for hashing; for example "img_[size].png" yields "img_l.png",
        // "img_m.png" and "img_s.png", and a template without the placeholder yields three
        // identical copies.
        this.baseUrl = baseUrl;
        // Each variant fills the "[size]" placeholder with its size letter
        this.large = StringsKt.replace(baseUrl, "[size]", "l", false);
        // The false flag makes the match case-sensitive, so "[SIZE]" is left untouched.
        this.medium = StringsKt.replace(baseUrl, "[size]", "m", false);
        this.small = StringsKt.replace(baseUrl, "[size]", "s", false);

    }

    @Override
    public String getLarge() {
        return large;
    }

    @Override
    public String getMedium() {
        return medium;
    }

    @Override
    public String getSmall() {
        return small;
    }

    @Override
    public int hashCode() {
        // The hash comes from the template alone, so two instances built from equal templates hash
        // alike.
        return baseUrl.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true; // Same instance
        }

        if (!(other instanceof LoginService.SizeUrls)) {
            return false; // Not the same type
        }
        LoginService.SizeUrls otherUrls = (LoginService.SizeUrls) other;


        // Equality compares the three derived strings against any SizeUrls implementation, so an
        // instance can equal a different class whose getters return the same three values.
        return Intrinsics.areEqual(getLarge(), otherUrls.getLarge()) &&
                Intrinsics.areEqual(getMedium(), otherUrls.getMedium()) &&
                Intrinsics.areEqual(getSmall(), otherUrls.getSmall());
    }

}
