/*
 * Performs the network step of a call through the chain's Exchange: request headers first, then a
 * body when the method permits one, then response headers and body. An unsolicited 100 response is
 * read past once. A web socket 101 gets no opened body. A Connection: close on either side stops
 * reuse, and a 204 or 205 with a positive Content-Length fails with ProtocolException.
 */
package app.net.http;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;

import java.net.ProtocolException;

import okhttp3.internal.http.HttpMethod;
import okhttp3.internal.http.RealInterceptorChain;

import kotlin.jvm.internal.Intrinsics;

import okio.Okio;

import kotlin.text.StringsKt;

/**
 * Makes the network call to the server.
 */
public final class ServerCallInterceptor implements Interceptor {
    /**
     * When true, a 101 response is given the empty body instead of a body opened on the exchange.
     */
    private final boolean forWebSocket;

    public ServerCallInterceptor(boolean forWebSocket) {
        this.forWebSocket = forWebSocket;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) {
        try {
            Intrinsics.checkNotNullParameter(chain, "chain");
            // The cast requires the chain to be a RealInterceptorChain, and its exchange must
            // already be set; otherwise ClassCastException or NullPointerException is raised.
            RealInterceptorChain realChain = (RealInterceptorChain) chain;
            okhttp3.internal.connection.Exchange exchange = realChain.getExchange$okhttp();
            Intrinsics.checkNotNull(exchange);
            Request request = realChain.request();
            RequestBody requestBody = request.body();
            // Taken before any byte is written and reused for both response builds, so a second
            // read after a 100 keeps the original send time.
            long sentRequestMillis = System.currentTimeMillis();

            exchange.writeRequestHeaders(request);
            Response.Builder responseBuilder = null;
            boolean invokeStartEvent = true;
            if (HttpMethod.permitsRequestBody(request.method()) && requestBody != null) {
                // If there's a "Expect: 100-continue" header on the request, wait for a "HTTP/1.1 100
                // Continue" response before transmitting the request body. If we don't get that, return
                // what we did get (such as a 4xx response) without ever transmitting the request body.
                if (StringsKt.equals("100-continue", request.header("Expect"), true)) {
                    exchange.flushRequest();
                    // A null builder means the server answered 100 Continue, and the body is sent
                    // below; a non-null one is the final response, so the body is never sent.
                    responseBuilder = exchange.readResponseHeaders(true);
                    exchange.responseHeadersStart();
                    invokeStartEvent = false;
                }

                if (responseBuilder == null) {
                    if (requestBody.isDuplex()) {
                        // Prepare a duplex body so that the application can send a request body later.
                        exchange.flushRequest();
                        // The sink is left open so the application can keep writing after
                        // intercept returns, which is also why finishRequest is skipped for duplex
                        // bodies.
                        requestBody.writeTo(Okio.buffer(exchange.createRequestBody(request, true)));
                    } else {
                        // Write the request body if the "Expect: 100-continue" expectation was met.
                        okio.BufferedSink bufferedRequestBody = Okio.buffer(exchange.createRequestBody(request, false));
                        requestBody.writeTo(bufferedRequestBody);
                        bufferedRequestBody.close();
                    }
                } else {
                    exchange.noRequestBody();
                    // An HTTP/1 style connection now carries a request whose declared body was
                    // never sent, so it takes no further exchanges; multiplexed connections keep
                    // serving others.
                    if (!exchange.getConnection$okhttp().isMultiplexed$okhttp()) {
                        exchange.noNewExchangesOnConnection();
                    }
                }
            } else {
                exchange.noRequestBody();
            }

            if (requestBody == null || !requestBody.isDuplex()) {
                exchange.finishRequest();
            }

            if (responseBuilder == null) {
                responseBuilder = exchange.readResponseHeaders(false);
                Intrinsics.checkNotNull(responseBuilder);
                if (invokeStartEvent) {
                    exchange.responseHeadersStart();
                    invokeStartEvent = false;
                }
            }

            Response response = responseBuilder
                    .request(request)
                    .handshake(exchange.getConnection$okhttp().handshake())
                    .sentRequestAtMillis(sentRequestMillis)
                    .receivedResponseAtMillis(System.currentTimeMillis())
                    .build();
            int code = response.code();
            // For example, a server that sends 100 and then 200 unprompted yields code 100 here;
            // the second read returns the 200 that the caller sees.
            if (code == 100) {
                // Server sent a 100-continue even though we did not request one.
                // Try again to read the actual response.
                responseBuilder = exchange.readResponseHeaders(false);
                Intrinsics.checkNotNull(responseBuilder);
                if (invokeStartEvent) {
                    exchange.responseHeadersStart();
                }

                response = responseBuilder
                        .request(request)
                        .handshake(exchange.getConnection$okhttp().handshake())
                        .sentRequestAtMillis(sentRequestMillis)
                        .receivedResponseAtMillis(System.currentTimeMillis())
                        .build();
                code = response.code();
            }

            exchange.responseHeadersEnd(response);
            Response.Builder builder;
            ResponseBody responseBody;

            // Only forWebSocket true together with code 101 gets the empty body; every other
            // response, including a 101 without web sockets, opens the exchange body.
            if ((!this.forWebSocket || code != 101)) { // 101 switching protocols
                builder = response.newBuilder();
                responseBody = exchange.openResponseBody(response);
            } else {
                // Web socket upgrade: the response gets an empty body.
                builder = response.newBuilder();
                responseBody = okhttp3.internal.Util.EMPTY_RESPONSE;
            }

            response = builder.body(responseBody).build();
            if (StringsKt.equals("close", response.request().header("Connection"), true) || StringsKt.equals("close", response.header("Connection"), true)) {
                exchange.noNewExchangesOnConnection();
            }

            if (code == 204 || code == 205) {
                ResponseBody body = response.body();
                // A length of -1 (unknown) passes; a 204 with Content-Length 12 throws with the
                // message "HTTP 204 had non-zero Content-Length: 12".
                if ((body != null ? body.contentLength() : -1L) > 0L) {
                    ResponseBody currentBody = response.body();
                    throw new ProtocolException("HTTP " + code + " had non-zero Content-Length: "
                            + (currentBody != null ? Long.valueOf(currentBody.contentLength()) : null));
                }
            }

            return response;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable, checked or not, is thrown unchanged;
        // the RuntimeException return type lets intercept write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
