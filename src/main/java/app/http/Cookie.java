package app.http;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.net.HttpCookie;

/**
 * Represents an HTTP cookie, which is a small amount of information sent by a web server to a web browser to be stored
 * by the browser.
 *
 * @property name the name of the cookie
 * @property value the value of the cookie
 * @property expiresAt the expiry time in milliseconds since the epoch, or -1 if the cookie does not expire
 * @property domain the domain of the cookie
 * @property path defines the path that must exist in the requested URL to send the Cookie header.
 * @property secure defines whether the Cookie should only be sent over HTTPS.
 */
public final class Cookie {

    public static final Companion COMPANION = new Companion();

    private final String name;

    private final String value;

    private final long expiresAt;

    private final String domain;

    private final String path;

    private final boolean secure;

    /**
     * Domain and path may be null; name and value may not.
     */
    public Cookie(@NotNull String name,
                  @NotNull String value,
                  long expiresAt,
                  @Nullable String domain,
                  @Nullable String path,
                  boolean secure) {
        super();
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(value, "value");
        this.name = name;
        this.value = value;
        this.expiresAt = expiresAt;
        this.domain = domain;
        this.path = path;
        this.secure = secure;
    }

    /**
     * Has no members.
     */
    public static final class Companion {
        private Companion() {

        }

    }


    public final String getDomain() {
        return this.domain;
    }

    public final long getExpiresAt() {
        return this.expiresAt;
    }


    public final String getName() {
        return this.name;
    }


    public final String getPath() {
        return this.path;
    }

    public final boolean getSecure() {
        return this.secure;
    }


    /**
     * Compares all six fields. hashCode uses the same fields, so equal cookies hash alike.
     */
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Cookie)) {
            return false;
        } else {
            other = (Cookie) other;
            if (!Intrinsics.areEqual(this.name, ((Cookie) other).name)) {
                return false;
            } else if (!Intrinsics.areEqual(this.value, ((Cookie) other).value)) {
                return false;
            } else if (this.expiresAt != ((Cookie) other).expiresAt) {
                return false;
            } else if (!Intrinsics.areEqual(this.domain, ((Cookie) other).domain)) {
                return false;
            } else if (!Intrinsics.areEqual(this.path, ((Cookie) other).path)) {
                return false;
            } else {
                return this.secure == ((Cookie) other).secure;
            }
        }
    }

    public final String getValue() {
        return this.value;
    }


    /**
     * -1 marks a cookie that never expires. Any other value is an epoch time in millis and counts
     * as expired once it is in the past, so 0 and other negatives are always expired.
     */
    public final boolean isExpired() {
        return this.expiresAt != -1L && this.expiresAt - System.currentTimeMillis() < 0L;
    }

    public final HttpCookie toHttpCookie() {

        HttpCookie cookie = new HttpCookie(this.getName(), this.getValue());

        long maxAge;
        // Converts back to max-age in seconds. -1 stays -1 and 0 stays 0, meaning delete.
        // Otherwise the remaining time is truncated, so 2,500 ms left gives 2.
        if (this.getExpiresAt() != -1L) {
            if (this.getExpiresAt() == 0L) {
                maxAge = 0L;
            } else {
                maxAge = Math.max(0L, (this.getExpiresAt() - System.currentTimeMillis()) / 1000);
            }
        } else {
            maxAge = -1L;
        }

        cookie.setMaxAge(maxAge);
        cookie.setDomain(this.getDomain());
        cookie.setPath(this.getPath());
        cookie.setSecure(this.getSecure());
        return cookie;
    }

    /**
     * A null domain or path contributes 0, and secure contributes 1 or 0.
     */
    public int hashCode() {
        int result = this.name.hashCode();
        result = result * 31 + this.value.hashCode();
        result = result * 31 + Long.hashCode(this.expiresAt);
        result = result * 31;
        String text = this.domain;
        result = (result + (text == null ? 0 : text.hashCode())) * 31;
        text = this.path;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        return result + (this.secure ? 1 : 0);
    }

    @NotNull
    public String toString() {
        return "HttpCookie(name=" + this.name + ", value=" + this.value + ", expiresAt=" + this.expiresAt + ", domain=" + this.domain + ", path=" + this.path + ", secure=" + this.secure + ')';
    }


}
