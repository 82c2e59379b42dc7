package qrc;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the merchant name shown to the buyer with each QR-payment request.
 */
public final class MerchantNameOption implements Interceptor {

    private final String merchantName;

    public MerchantNameOption(String merchantName) {
        this.merchantName = merchantName;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request().newBuilder().header("x-merchant-name", merchantName).build();
        return chain.proceed(request);
    }
}
