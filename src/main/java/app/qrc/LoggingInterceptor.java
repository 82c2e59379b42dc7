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
     * A missing Content-Encoding header counts as readable. Only values other than identity or
     * gzip, compared case-insensitively, are flagged.
     */
    private boolean isUnsupportedEncoding(Headers headers) {
        String contentEncoding = headers.c("Content-Encoding");
        if (contentEncoding == null) {
            return false;
        } else {
            return !kotlin.text.StringsKt.equals(contentEncoding, "identity", true) &&
                    !kotlin.text.StringsKt.equals(contentEncoding, "gzip", true);
        }
    }

    @Override
    public Response b(Interceptor.Chain chain) throws IOException {
        Request request = chain.b();

        String requestBody;
        // Any failure while describing the request is logged and swallowed, so the request is
        // still sent.
        try {
            RequestBody body = request.a();
            if (body == null) {
                requestBody = "Empty";
            } else if (isUnsupportedEncoding(request.e())) {
                requestBody = "Omitted (Unknown Encoding)";
            } else if (body.c()) {
                requestBody = "Omitted (Duplex)";
            } else if (body.d()) {
                requestBody = "Omitted (One-Shot)";
            } else {
                Buffer buffer = new Buffer();
                body.e(buffer);
                requestBody = buffer.M(StandardCharsets.UTF_8);
            }

            logger.debug("App -> Backend " + request.g() +
                            " " + request.j() + " Body: " + requestBody);
        } catch (Exception e) {
            logger.error("App -> Backend " + request.g() + " " + request.j(), e);
        }


        Response response;
        try {
            // Failures from the chain are logged and then rethrown unchanged to the caller.
            response = chain.a(request);
        } catch (Exception e) {
            logger.error("App <- Backend " + request.g() + " " + request.j(), e);
            throw e;
        }

        try {
            try {
                ResponseBody responseBody = response.i();
                Headers headers = response.o0();

                String responseBodyString;
                if (responseBody == null) {
                    responseBodyString = "Empty";
                } else if (!okhttp3.internal.http.HttpHeaders.b(response)) {
                    responseBodyString = "Omitted (Promise)";
                } else if (isUnsupportedEncoding(response.o0())) {
                    responseBodyString = "Omitted (Unknown Encoding)";
                } else {
                    long contentLength = responseBody.y();
                    BufferedSource source = responseBody.K();
                    // Asks the source to buffer the whole body before logging.
                    source.S(Long.MAX_VALUE);

                    Buffer buffer = source.d();

                    if (kotlin.text.StringsKt.equals("gzip", headers.c("Content-Encoding"), true)) {
                        responseBodyString = "Gzip (Length " + buffer + ".size bytes)";
                    } else {
                        // Only a reported length of exactly zero is skipped. Any other value,
                        // including a negative one, is decoded as UTF-8.
                        if (contentLength != 0L) {
                            // Reads from a clone so the buffered bytes are left in place.
                            responseBodyString = buffer.clone().M(StandardCharsets.UTF_8);
                        } else {
                            responseBodyString = "Omitted (Unknown)";
                        }
                    }
                }

                logger.debug("App <- Backend " + request.g() + " " + request.j() +
                        " " + response.R() + " Body: " + responseBodyString);
            } catch (Exception e) {
                logger.error("App <- Backend " + request.g() + " " + request.j() + " " + response.R(), e);
            }
        } catch (Throwable ignored) {
            // Failures while logging the response are ignored.
        }

        return response;
    }
}
