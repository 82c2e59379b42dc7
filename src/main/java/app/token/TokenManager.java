package app.token;

/** Hands out the signed-in user's current access token, or null when there is none. */
public interface TokenManager {
    String accessToken();
}
