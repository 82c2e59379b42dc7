package app.http;

/** Answers a 401 response with a request to retry, or null to give up. */
public interface Authenticator {
    Request authenticate(ConfigResponse<?> response);
}
