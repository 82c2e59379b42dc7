package app.http;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;

import java.net.URLEncoder;

public final class UrlEncodingKt {

    /**
     * Encodes a string to `application/x-www-form-urlencoded` format.
     *
     * Note: The [java.net.URLEncoder.encode] method is invoked with the UTF-8 charset.
     * @param text The string to encode.
     */
    @NotNull
    public static final String urlEncode(@NotNull String text) {
        // URLEncoder.encode with a charset name declares UnsupportedEncodingException, and that
        // exception is rethrown unchecked. Form encoding turns spaces into '+', so "a b&c" becomes
        // "a+b%26c".
        try {
            Intrinsics.checkNotNullParameter(text, "<this>");
            String encoded = URLEncoder.encode(text, Charsets.UTF_8.name());
            Intrinsics.checkNotNullExpressionValue(encoded, "urlEncode");

            return encoded;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
