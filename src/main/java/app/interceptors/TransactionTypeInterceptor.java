package app.interceptors;

import java.io.IOException;

import net.ixrino.TransactionType;
import okhttp3.Interceptor;
import okhttp3.Response;

/** Marks each call with the kind of transaction it serves (a request tag that later interceptors read). */
public final class TransactionTypeInterceptor implements Interceptor {
    private final TransactionType transactionType;

    public TransactionTypeInterceptor(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().tag(TransactionType.class, transactionType).build());
    }
}
