/*
 * Declares the steps of one HTTP exchange on a connection: write request headers and body, flush
 * and finish the request, read response headers and body, or cancel.
 */
package app.net.http;

import okhttp3.Request;
import okhttp3.Response;

import okio.Source;
import okio.Sink;

/**
 * Encodes HTTP requests and decodes HTTP responses.
 */
public interface HttpExchangeCodec {
    Sink createRequestBody(Request request, long contentLength);

    void writeRequestHeaders(Request request);

    void flushRequest();

    void finishRequest();

    Response.Builder readResponseHeaders(boolean expectContinue);

    long reportedContentLength(Response response);

    Source openResponseBody(Response response);

    void cancel();

    okhttp3.internal.connection.RealConnection getConnection();
}
