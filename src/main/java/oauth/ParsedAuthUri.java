package oauth;

/** What a sign-in redirect carried: the state it answers, and a code or an error. */
public final class ParsedAuthUri {
    private final String state;
    private final String code;
    private final String error;

    public ParsedAuthUri(String state, String code, String error) {
        this.state = state;
        this.code = code;
        this.error = error;
    }

    public String getState() {
        return state;
    }

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
