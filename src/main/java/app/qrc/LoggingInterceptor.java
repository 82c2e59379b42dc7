package app.qrc;

import hc.a0_2;
import hc.b0_2;
import hc.c0_2;
import hc.d0_2;
import hc.u_2;
import hc.w_2;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import logging.Logger;
import vc.e_2;
import vc.g_2;

public final class LoggingInterceptor implements w_2 {

    private final Logger logger;

    public LoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    /**
     * A missing Content-Encoding header counts as readable. Only values other than identity or
     * gzip, compared case-insensitively, are flagged.
     */
    private boolean isUnsupportedEncoding(u_2 headers) {
        String contentEncoding = headers.c("Content-Encoding");
        if (contentEncoding == null) {
            return false;
        } else {
            return !yb.m_2.r(contentEncoding, "identity", true) &&
                    !yb.m_2.r(contentEncoding, "gzip", true);
        }
    }

    @Override
    public c0_2 b(w_2.a_2 chain) throws IOException {
        a0_2 request = chain.b();

        String requestBody;
        // Any failure while describing the request is logged and swallowed, so the request is
        // still sent.
        try {
            b0_2 body = request.a();
            if (body == null) {
                requestBody = "Empty";
            } else if (isUnsupportedEncoding(request.e())) {
                requestBody = "Omitted (Unknown Encoding)";
            } else if (body.c()) {
                requestBody = "Omitted (Duplex)";
            } else if (body.d()) {
                requestBody = "Omitted (One-Shot)";
            } else {
                e_2 buffer = new e_2();
                body.e(buffer);
                requestBody = buffer.M(StandardCharsets.UTF_8);
            }

            Logger.LoggerCompanion.log(logger, "App -> Backend " + request.g() +
                            " " + request.j() + " Body: " + requestBody, null,
                    2, null);
        } catch (Exception e) {
            logger.error("App -> Backend " + request.g() + " " + request.j(), e);
        }


        c0_2 response;
        try {
            // Failures from the chain are logged and then rethrown unchanged to the caller.
            response = chain.a(request);
        } catch (Exception e) {
            logger.error("App <- Backend " + request.g() + " " + request.j(), e);
            throw e;
        }

        try {
            try {
                d0_2 responseBody = response.i();
                u_2 headers = response.o0();

                String responseBodyString;
                if (responseBody == null) {
                    responseBodyString = "Empty";
                } else if (!nc.e_2.b(response)) {
                    responseBodyString = "Omitted (Promise)";
                } else if (isUnsupportedEncoding(response.o0())) {
                    responseBodyString = "Omitted (Unknown Encoding)";
                } else {
                    long contentLength = responseBody.y();
                    g_2 source = responseBody.K();
                    // Asks the source to buffer the whole body before logging.
                    source.S(Long.MAX_VALUE);

                    e_2 buffer = source.d();

                    if (yb.m_2.r("gzip", headers.c("Content-Encoding"), true)) {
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

                Logger.LoggerCompanion.log(logger, "App <- Backend " + request.g() + " " + request.j() +
                        " " + response.R() + " Body: " + responseBodyString,
                        null, 2, null);
            } catch (Exception e) {
                logger.error("App <- Backend " + request.g() + " " + request.j() + " " + response.R(), e);
            }
        } catch (Throwable ignored) {
            // Failures while logging the response are ignored.
        }

        return response;
    }
}
