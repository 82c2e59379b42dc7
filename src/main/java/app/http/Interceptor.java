package app.http;

/**
 * Intercepts a request on its way through the interceptor chain.
 */
public interface Interceptor {

    /**
     * Chain of interceptors handling a request
     */
    interface Chain {

        Request request();

    }

    /**
     * Receives the chain and reads the current request through chain.request().
     */
    ConfigResponse<String> proceed(Chain chain);

}
