/*
 * A one-argument function that reads all headers of a captured OkHttp request and adds each value
 * as its own header on the HeadersBuilder it is invoked with, passing a HeaderSetter for every
 * value.
 */
package app.cytevan;

import kotlin.Unit;

import app.http.Request.HeadersBuilder;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;
import java.util.Map;

/** Copies every header value of an OkHttp request into a {@link HeaderMap}. */
public final class HeadersApplier extends Lambda implements Function1 {
    public final okhttp3.Request request;

    public HeadersApplier(okhttp3.Request request) {
        super(1);
        this.request = request;
    }

    public final void applyHeaders(HeadersBuilder headerMap) {
        Intrinsics.checkNotNullParameter(headerMap, "$this$headers");

        okhttp3.Headers headers = this.request.headers();

        for (Map.Entry<String, List<String>> entry : headers.toMultimap().entrySet()) {
            String name = entry.getKey();

            // Repeated values are not joined, so a header Accept with values a and b makes two
            // header calls.
            for (String value : entry.getValue()) {
                headerMap.header(new HeaderSetter(name, value));
            }
        }

    }

    @Override
    public Object invoke(Object headerMap) {
        this.applyHeaders((HeadersBuilder) headerMap);
        return Unit.INSTANCE;
    }
}
