/*
 * Holds one position in a list of interceptors. proceed hands the request to the interceptor at
 * the current index, together with a new chain one position further on, so the request moves down
 * the list one interceptor at a time.
 */
package app.http;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class RealInterceptorChain implements Interceptor.Chain {

    @NotNull
    private final List<Interceptor> interceptors;

    private final int index;

    @NotNull
    private final Request request;

    public RealInterceptorChain(@NotNull List<? extends Interceptor> interceptors, int index, @NotNull Request request) {

        super();
        Intrinsics.checkNotNullParameter(interceptors, "interceptors");
        Intrinsics.checkNotNullParameter(request, "request");

        // Every chain derived from this one holds the same list, not a copy; only the index and
        // the request differ.
        this.interceptors = (List<Interceptor>) interceptors;
        this.index = index;
        this.request = request;
    }

    @NotNull
    @Override
    public Request request() {
        return this.request;
    }

    public ConfigResponse<String> proceed(Request request) {
        Intrinsics.checkNotNullParameter(request, "request");

        // The index must be below the list size or List.get throws IndexOutOfBoundsException. The
        // interceptor at the last index therefore has to produce the response without proceeding
        // further.
        return ((Interceptor) this.interceptors.get(this.index)).proceed(
                new RealInterceptorChain(
                        this.interceptors,
                        this.index + 1,
                        request
                )
        );
    }

}
