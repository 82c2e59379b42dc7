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
     * True for web-socket calls. Only then does a 101 response get an empty body.
     */
    private final boolean forWebSocket;

    public ServerCallInterceptor(boolean forWebSocket) {
        this.forWebSocket = forWebSocket;
    }

    @Override
    public Response b(Interceptor.Chain chain) {
        try {
            Intrinsics.checkNotNullParameter(chain, "chain");
            RealInterceptorChain realChain = (RealInterceptorChain) chain;
            okhttp3.internal.connection.Exchange exchange = realChain.g();
            Intrinsics.checkNotNull(exchange);
            Request request = realChain.i();
            RequestBody requestBody = request.a();
            // Taken before the headers are written. It goes on the response together with the time
            // after the headers are read.
            long sentRequestMillis = System.currentTimeMillis();

            exchange.v(request);
            Response.Builder responseBuilder = null;
            boolean invokeStartEvent = true;
            if (HttpMethod.a(request.g()) && requestBody != null) {
                // If there's a "Expect: 100-continue" header on the request, wait for a "HTTP/1.1 100
                // Continue" response before transmitting the request body. If we don't get that, return
                // what we did get (such as a 4xx response) without ever transmitting the request body.
                if (StringsKt.equals("100-continue", request.d("Expect"), true)) {
                    exchange.f();
                    responseBuilder = exchange.q(true);
                    exchange.s();
                    // The start event was already sent after the early read, so it is not sent
                    // again below.
                    invokeStartEvent = false;
                }

                if (responseBuilder == null) {
                    if (requestBody.c()) {
                        // Prepare a duplex body so that the application can send a request body later.
                        exchange.f();
                        requestBody.e(Okio.a(exchange.c(request, true)));
                    } else {
                        // Write the request body if the "Expect: 100-continue" expectation was met.
                        okio.BufferedSink bufferedRequestBody = Okio.a(exchange.c(request, false));
                        requestBody.e(bufferedRequestBody);
                        bufferedRequestBody.close();
                    }
                } else {
                    exchange.o();
                    if (!exchange.h().v()) {
                        exchange.n();
                    }
                }
            } else {
                exchange.o();
            }

            // A duplex body stays open for the application to write later, so this step runs only
            // for no body or a non-duplex one.
            if (requestBody == null || !requestBody.c()) {
                exchange.e();
            }

            if (responseBuilder == null) {
                responseBuilder = exchange.q(false);
                Intrinsics.checkNotNull(responseBuilder);
                if (invokeStartEvent) {
                    exchange.s();
                    invokeStartEvent = false;
                }
            }

            Response response = responseBuilder
                    .r(request)
                    .i(exchange.h().r())
                    .s(sentRequestMillis)
                    .q(System.currentTimeMillis())
                    .c();
            int code = response.R();
            // Only one unrequested 100 response is skipped. A second one would be returned as the
            // response.
            if (code == 100) {
                // Server sent a 100-continue even though we did not request one.
                // Try again to read the actual response.
                responseBuilder = exchange.q(false);
                Intrinsics.checkNotNull(responseBuilder);
                if (invokeStartEvent) {
                    exchange.s();
                }

                response = responseBuilder
                        .r(request)
                        .i(exchange.h().r())
                        .s(sentRequestMillis)
                        .q(System.currentTimeMillis())
                        .c();
                code = response.R();
            }

            exchange.r(response);
            Response.Builder builder;
            ResponseBody responseBody;

            // Every response except a 101 on a web-socket call gets its body from the exchange.
            if ((!this.forWebSocket || code != 101)) { // 101 switching protocols
                builder = response.s0();
                responseBody = exchange.p(response);
            } else {
                // Web socket upgrade: the response gets an empty body.
                builder = response.s0();
                responseBody = okhttp3.internal.Util.c;
            }

            response = builder.b(responseBody).c();
            // Checks the Connection header on both the request and the response.
            if (StringsKt.equals("close", response.w0().d("Connection"), true) || StringsKt.equals("close", Response.n0(response, "Connection", (String) null, 2, (Object) null), true)) {
                exchange.n();
            }

            // 204 and 205 must carry no body. A missing body or a length of -1 passes, and any
            // positive length throws ProtocolException.
            if (code == 204 || code == 205) {
                ResponseBody body = response.i();
                if ((body != null ? body.y() : -1L) > 0L) {
                    ResponseBody currentBody = response.i();
                    throw new ProtocolException("HTTP " + code + " had non-zero Content-Length: "
                            + (currentBody != null ? Long.valueOf(currentBody.y()) : null));
                }
            }

            return response;
        } catch (Throwable thrown) {
            // Every Throwable, checked ones included, is rethrown unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
