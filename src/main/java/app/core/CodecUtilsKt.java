/*
 * Kotlin extension helpers that encode and decode Base64 in URL-safe, unpadded, single-line form,
 * for strings and raw bytes. Other helpers start a HandlerThread and wrap its Looper in a Handler,
 * and turn a ConfigResponse's code and message into a CodedLoginException. The $default variants
 * substitute UTF-8 when bit 1 of their mask is set.
 */
package app.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import app.http.ConfigResponse;
import auth.errors.CodedLoginException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.nio.charset.Charset;

public final class CodecUtilsKt {
    public static String decodeBase64Url$default(String str, Charset charset, int i, Object obj) {
        if ((i & 1) != 0) {
            charset = Charsets.UTF_8;
        }
        return decodeBase64Url(str, charset);
    }

    public static final String decodeBase64Url(String str, Charset charset) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        Intrinsics.checkNotNullParameter(charset, "charset");
        // Flag 11 is URL_SAFE (8) | NO_WRAP (2) | NO_PADDING (1), matching the encoder, so strings
        // produced here round-trip when the same charset is used.
        byte[] decode = Base64.decode(str, 11);
        Intrinsics.checkNotNullExpressionValue(decode, "decode(this, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)");
        return new String(decode, charset);
    }

    public static final String encodeBase64UrlBytes(byte[] bArr) {
        Intrinsics.checkNotNullParameter(bArr, "<this>");
        // For example, the bytes of "hi" become "aGk", not the padded "aGk=". '+' and '/' are
        // written as '-' and '_', with no line breaks.
        String encodeToString = Base64.encodeToString(bArr, 11);
        Intrinsics.checkNotNullExpressionValue(encodeToString, "encodeToString(this, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)");
        return encodeToString;
    }

    public static String encodeBase64Url$default(String str, Charset charset, int i, Object obj) {
        if ((i & 1) != 0) {
            charset = Charsets.UTF_8;
        }
        return encodeBase64Url(str, charset);
    }

    public static final String encodeBase64Url(String str, Charset charset) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        Intrinsics.checkNotNullParameter(charset, "charset");
        byte[] bytes = str.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        return encodeBase64UrlBytes(bytes);
    }

    public static final Handler startHandler(HandlerThread handlerThread) {
        Intrinsics.checkNotNullParameter(handlerThread, "<this>");
        // start() must come first; getLooper() only yields the thread's Looper once the thread is
        // running.
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    public static final CodedLoginException toCredentials(ConfigResponse<?> configResponse) {
        Intrinsics.checkNotNullParameter(configResponse, "<this>");
        return new CodedLoginException(configResponse.getCode(), configResponse.getMessage());
    }
}
