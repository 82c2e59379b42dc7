package app.qrc.transaction;

/**
 * A QR-payment session the backend created: its id, the QR payload to show, the amount, the
 * status URL from the Location header and the WebSocket URL to follow it on.
 */
public final class ScanSession {

    private final String sessionId;
    private final String payload;
    private final long amount;
    private final String location;
    private final String url;

    public ScanSession(String sessionId, String payload, long amount, String location, String url) {
        this.sessionId = sessionId;
        this.payload = payload;
        this.amount = amount;
        this.location = location;
        this.url = url;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final String getPayload() {
        return payload;
    }

    public final long getAmount() {
        return amount;
    }

    public final String getLocation() {
        return location;
    }

    public final String getUrl() {
        return url;
    }
}
