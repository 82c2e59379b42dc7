package app.http;

import java.net.URI;
import java.util.Objects;

/**
 * An absolute http(s) URL: its text, scheme, host and port, and a builder that appends path
 * segments.
 */
public final class Url {
    public static final Companion Companion = new Companion();
    public static final Companion factory = Companion;
    private final String value;
    private final URI uri;

    private Url(String value) {
        this.value = value;
        this.uri = URI.create(value);
        if (uri.getScheme() == null || uri.getHost() == null) {
            throw new IllegalArgumentException("Not an absolute URL: " + value);
        }
    }

    public static Url parse(String value) {
        return new Url(value);
    }

    public String getValue() {
        return value;
    }

    public String getFullUrl() {
        return value;
    }

    public String getScheme() {
        return uri.getScheme();
    }

    public String getHost() {
        return uri.getHost();
    }

    /** The explicit port, or the scheme's default one. */
    public int getPort() {
        return uri.getPort() != -1 ? uri.getPort() : "https".equals(getScheme()) ? 443 : 80;
    }

    public Builder newBuilder() {
        return new Builder(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Url && ((Url) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        return value;
    }

    public static final class Builder {
        private final StringBuilder text;

        Builder(String base) {
            this.text = new StringBuilder(base);
        }

        public Builder appendPath(String... segments) {
            for (String segment : segments) {
                if (text.charAt(text.length() - 1) != '/') {
                    text.append('/');
                }
                text.append(segment);
            }
            return this;
        }

        public Url build() {
            return new Url(text.toString());
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Url parse(String value) {
            return Url.parse(value);
        }

        public Url create(String value) {
            return Url.parse(value);
        }
    }
}
