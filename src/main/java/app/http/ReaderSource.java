package app.http;

import kotlin.jvm.functions.Function1;

/** Builds a request with the builder block. */
public final class ReaderSource {
    private ReaderSource() {
    }

    public static Request buildRequest(Function1<? super Request.Builder, ?> block) {
        Request.Builder builder = new Request.Builder();
        block.invoke(builder);
        return builder.build();
    }
}
