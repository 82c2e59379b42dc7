/*
 * Top-level helpers: a shared lazily created thread pool, and a one-call way to configure and
 * build an HttpClient.
 */
package app.http;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ThreadPoolExecutor;

public final class HttpClientKt {

    private static final Lazy<ThreadPoolExecutor> executor$delegate;

    /**
     * Builds an HttpClient configured by the given block.
     *
     * @param block the build configuration block
     */
    @NotNull
    public static final HttpClient buildClient(
            @NotNull Function1<? super HttpClient.Builder, Unit> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        // The builder comes from the companion and is handed to the block, then built. Everything
        // the block sets is applied before build runs.
        HttpClient.Builder builder = HttpClient.COMPANION.newBuilder();
        block.invoke(builder);
        return builder.build();
    }

    public static final Lazy getExecutor() {
        return executor$delegate;
    }

    static {
        // The lazy delegate invokes ExecutorFactory only on the first value request, so no pool
        // threads exist until something asks for the executor.
        executor$delegate = LazyKt.lazy(ExecutorFactory.INSTANCE);
    }
}
