package app.qrc;

/**
 * The QR-payment service's host as a setting. The code names {@code https://qrc_service}; when the
 * system property {@code vendeya.qrc.service} holds a base URL (e.g. {@code http://127.0.0.1:8090}),
 * the service is reached there instead, path kept.
 */
public final class QrcHosts {
    public static final String PROPERTY = "vendeya.qrc.service";

    private QrcHosts() {
    }

    public static String resolve(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty() || !url.startsWith("https://qrc_service")) {
            return url;
        }
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + url.substring("https://qrc_service".length());
    }
}
