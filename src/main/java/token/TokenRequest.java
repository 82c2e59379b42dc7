package token;

/** Which token to fetch: for these scopes (none: any), and whether to refresh it first. */
public final class TokenRequest {
    private final String[] scopes;
    private final boolean forceRefresh;

    private TokenRequest(String[] scopes, boolean forceRefresh) {
        this.scopes = scopes;
        this.forceRefresh = forceRefresh;
    }

    public String[] getScopes() {
        return scopes;
    }

    public boolean getForceRefresh() {
        return forceRefresh;
    }

    public static final class Builder {
        private String[] scopes = new String[0];
        private boolean forceRefresh;

        public Builder scopes(String... scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder forceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        public TokenRequest build() {
            return new TokenRequest(scopes, forceRefresh);
        }
    }
}
