package app.http;

/** Request methods, each with the verb sent on the wire. */
public enum HttpMethod {
    GET, POST, PUT, DELETE, PATCH, HEAD;

    public String getVerb() {
        return name();
    }

    public String getValue() {
        return name();
    }
}
