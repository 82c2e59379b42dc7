package app.auth.model;

/**
 * The SDK's backend hosts as a setting. The code names placeholder hosts; when the system property
 * {@code vendeya.sdk.backend} holds a base URL (e.g. {@code http://127.0.0.1:8080}), every one of
 * them is served from that base, path kept.
 */
public final class BackendHosts {
    public static final String PROPERTY = "vendeya.sdk.backend";

    private BackendHosts() {
    }

    public static String resolve(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        String path = pathStart < 0 ? "/" : url.substring(pathStart);
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
    }
}
