/*
 * OAuth grant types, each carrying the wire string that getValue returns; TOKEN maps to
 * "refresh_token".
 */
package app.core;

public enum GrantType {
    AUTHORIZATION_CODE("authorization_code"),
    TOKEN("refresh_token"),
    PASSWORD("password"),
    ONE_TIME_TOKEN("one_time_token"),
    ADMIN("admin");

    private final String value;

    GrantType(String str) {
        this.value = str;
    }

    public final String getValue() {
        return this.value;
    }
}
