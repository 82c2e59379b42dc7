package app.http;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** A media type with its charset, written as a Content-Type header value. */
public final class ContentType {
    public static final Companion COMPANION = new Companion();
    private final String mimeType;
    private final Charset charset;

    public ContentType(String mimeType, Charset charset) {
        this.mimeType = mimeType;
        this.charset = charset;
    }

    public static ContentType defaultType() {
        return new ContentType("application/json", StandardCharsets.UTF_8);
    }

    public static ContentType formUrlEncoded() {
        return new ContentType("application/x-www-form-urlencoded", StandardCharsets.UTF_8);
    }

    public String getMimeType() {
        return mimeType;
    }

    public Charset getCharset() {
        return charset;
    }

    public String getValue() {
        return toString();
    }

    @Override
    public String toString() {
        return charset == null ? mimeType : mimeType + "; charset=" + charset.name().toLowerCase(java.util.Locale.ROOT);
    }

    public static final class Companion {
        private Companion() {
        }

        public ContentType getDefault() {
            return defaultType();
        }
    }
}
