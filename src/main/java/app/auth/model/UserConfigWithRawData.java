/*
 * Immutable pairing of a UserConfig with a raw string, both non-null; getConfig and getRawData
 * return the same fields as getUserConfig and getRaw.
 */
package app.auth.model;

import kotlin.jvm.internal.Intrinsics;

public final class UserConfigWithRawData {
    private final UserConfig userConfig;
    private final String raw;

    public UserConfigWithRawData(UserConfig userConfig, String raw) {
        Intrinsics.checkNotNullParameter(userConfig, "userConfig");
        Intrinsics.checkNotNullParameter(raw, "raw");
        this.userConfig = userConfig;
        this.raw = raw;
    }

    public final UserConfig getUserConfig() {
        return this.userConfig;
    }

    public final String getRaw() {
        return this.raw;
    }

    public final String getRawData() {
        return this.raw;
    }

    public final UserConfig getConfig() {
        return this.userConfig;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserConfigWithRawData)) {
            return false;
        }
        UserConfigWithRawData userConfigWithRawData = (UserConfigWithRawData) other;
        return Intrinsics.areEqual(this.userConfig, userConfigWithRawData.userConfig) && Intrinsics.areEqual(this.raw, userConfigWithRawData.raw);
    }

    @Override
    public int hashCode() {
        // No null checks are needed because the constructor rejects nulls; the hash combines both
        // fields with multiplier 31, matching equals.
        return (this.userConfig.hashCode() * 31) + this.raw.hashCode();
    }

    @Override
    public String toString() {
        return "UserConfigWithRawData(userConfig=" + this.userConfig + ", raw=" + this.raw + ")";
    }
}
