package app.remoteconfig;

/** A user-config fetch: forceRefresh asks the backend even when a config is kept. */
public final class UserConfigRequest {
    public static final UserConfigRequest DEFAULT = new UserConfigRequest(false);
    private final boolean forceRefresh;

    public UserConfigRequest(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public boolean getForceRefresh() {
        return forceRefresh;
    }
}
