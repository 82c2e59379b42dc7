package app.net.http;

import hc.a0_2;
import hc.b0_2;
import hc.c0_2;
import hc.d0_2;
import hc.w_2;

import java.net.ProtocolException;

import app.net.http.f_2;
import app.net.http.g_2;

import sb.o_2;

import vc.p_2;

import yb.m_2;

/**
 * Makes the network call to the server.
 */
public final class ServerCallInterceptor implements w_2 {
    /**
     * True for web-socket calls. Only then does a 101 response get an empty body.
     */
    private final boolean forWebSocket;

    public ServerCallInterceptor(boolean forWebSocket) {
        this.forWebSocket = forWebSocket;
    }

    @Override
    public c0_2 b(w_2.a_2 chain) {
        try {
            o_2.f(chain, "chain");
            g_2 realChain = (g_2) chain;
            mc.c_2 exchange = realChain.g();
            o_2.c(exchange);
            a0_2 request = realChain.i();
            b0_2 requestBody = request.a();
            // Taken before the headers are written. It goes on the response together with the time
            // after the headers are read.
            long sentRequestMillis = System.currentTimeMillis();

            exchange.v(request);
            c0_2.a_2 responseBuilder = null;
            boolean invokeStartEvent = true;
            if (f_2.a(request.g()) && requestBody != null) {
                // If there's a "Expect: 100-continue" header on the request, wait for a "HTTP/1.1 100
                // Continue" response before transmitting the request body. If we don't get that, return
                // what we did get (such as a 4xx response) without ever transmitting the request body.
                if (m_2.r("100-continue", request.d("Expect"), true)) {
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
                        requestBody.e(p_2.a(exchange.c(request, true)));
                    } else {
                        // Write the request body if the "Expect: 100-continue" expectation was met.
                        vc.f_2 bufferedRequestBody = p_2.a(exchange.c(request, false));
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
                o_2.c(responseBuilder);
                if (invokeStartEvent) {
                    exchange.s();
                    invokeStartEvent = false;
                }
            }

            c0_2 response = responseBuilder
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
                o_2.c(responseBuilder);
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
            c0_2.a_2 builder;
            d0_2 responseBody;

            // Every response except a 101 on a web-socket call gets its body from the exchange.
            if ((!this.forWebSocket || code != 101)) { // 101 switching protocols
                builder = response.s0();
                responseBody = exchange.p(response);
            } else {
                // Web socket upgrade: the response gets an empty body.
                builder = response.s0();
                responseBody = ic.b_2.c;
            }

            response = builder.b(responseBody).c();
            // Checks the Connection header on both the request and the response.
            if (m_2.r("close", response.w0().d("Connection"), true) || m_2.r("close", c0_2.n0(response, "Connection", (String) null, 2, (Object) null), true)) {
                exchange.n();
            }

            // 204 and 205 must carry no body. A missing body or a length of -1 passes, and any
            // positive length throws ProtocolException.
            if (code == 204 || code == 205) {
                d0_2 body = response.i();
                if ((body != null ? body.y() : -1L) > 0L) {
                    d0_2 currentBody = response.i();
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
