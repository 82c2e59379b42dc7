/*
 * Logs each outgoing request and its response at debug level around chain.proceed, describing
 * bodies as text when they can be read without disturbing the call. Failures while logging either
 * side are caught, so they never change the request or response. Only a failure of proceed itself
 * is rethrown after being logged.
 */
package app.qrc;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import logging.Logger;
import okio.Buffer;
import okio.BufferedSource;

public final class LoggingInterceptor implements Interceptor {

    private final Logger logger;

    public LoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    /**
     * True only when Content-Encoding is present and is neither identity nor gzip, ignoring case;
     * "br" gives true, "GZIP" gives false, and a missing header gives false.
     */
    private boolean isUnsupportedEncoding(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        if (contentEncoding == null) {
            return false;
        } else {
            return !kotlin.text.StringsKt.equals(contentEncoding, "identity", true) &&
                    !kotlin.text.StringsKt.equals(contentEncoding, "gzip", true);
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        String requestBody;
        try {
            RequestBody body = request.body();
            if (body == null) {
                requestBody = "Empty";
            } else if (isUnsupportedEncoding(request.headers())) {
                requestBody = "Omitted (Unknown Encoding)";
            } else if (body.isDuplex()) {
                requestBody = "Omitted (Duplex)";
            } else if (body.isOneShot()) {
                requestBody = "Omitted (One-Shot)";
            } else {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                // Decodes the whole written body as UTF-8, whatever charset the content type
                // declares.
                requestBody = buffer.readString(StandardCharsets.UTF_8);
            }

            logger.debug("App -> Backend " + request.method() +
                            " " + request.url() + " Body: " + requestBody);
        } catch (Exception e) {
            logger.error("App -> Backend " + request.method() + " " + request.url(), e);
        }


        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            logger.error("App <- Backend " + request.method() + " " + request.url(), e);
            // Rethrown so callers see the same failure they would see without this interceptor.
            throw e;
        }

        try {
            try {
                ResponseBody responseBody = response.body();
                Headers headers = response.headers();

                String responseBodyString;
                if (responseBody == null) {
                    responseBodyString = "Empty";
                } else if (!okhttp3.internal.http.HttpHeaders.promisesBody(response)) {
                    responseBodyString = "Omitted (Promise)";
                } else if (isUnsupportedEncoding(response.headers())) {
                    responseBodyString = "Omitted (Unknown Encoding)";
                } else {
                    long contentLength = responseBody.contentLength();
                    BufferedSource source = responseBody.source();
                    // Buffers the entire body in memory; the bytes stay in the source's buffer, so
                    // the caller can still read the body afterwards.
                    source.request(Long.MAX_VALUE);

                    Buffer buffer = source.getBuffer();

                    if (kotlin.text.StringsKt.equals("gzip", headers.get("Content-Encoding"), true)) {
                        // Gzip bodies are not decompressed; only the buffered byte count is
                        // logged.
                        responseBodyString = "Gzip (Length " + buffer.size() + " bytes)";
                    } else {
                        // A declared length of 0 is reported as omitted, while -1 (unknown length)
                        // still reads whatever was buffered.
                        if (contentLength != 0L) {
                            // clone() reads from a copy, leaving the buffered bytes in place for
                            // whoever later consumes the response.
                            responseBodyString = buffer.clone().readString(StandardCharsets.UTF_8);
                        } else {
                            responseBodyString = "Omitted (Unknown)";
                        }
                    }
                }

                logger.debug("App <- Backend " + request.method() + " " + request.url() +
                        " " + response.code() + " Body: " + responseBodyString);
            } catch (Exception e) {
                // If describing the response fails, the error is logged with the status code; a
                // failure inside that logging call falls through to the outer catch.
                logger.error("App <- Backend " + request.method() + " " + request.url() + " " + response.code(), e);
            }
        } catch (Throwable ignored) {
            // Failures while logging the response are ignored.
        }

        return response;
    }
}
