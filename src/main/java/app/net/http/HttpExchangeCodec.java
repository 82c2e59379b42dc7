package app.net.http;

import hc.a0_2;
import hc.c0_2;

import vc.b0_2;
import vc.z_2;

/**
 * Encodes HTTP requests and decodes HTTP responses.
 */
public interface HttpExchangeCodec {
    z_2 createRequestBody(a0_2 request, long contentLength);

    void writeRequestHeaders(a0_2 request);

    void flushRequest();

    void finishRequest();

    /**
     * expectContinue is set when the reply may be an interim 100 Continue rather than the final
     * response.
     */
    c0_2.a_2 readResponseHeaders(boolean expectContinue);

    long reportedContentLength(c0_2 response);

    b0_2 openResponseBody(c0_2 response);

    void cancel();

    mc.f_2 getConnection();
}
