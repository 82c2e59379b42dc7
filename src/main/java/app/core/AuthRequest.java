/*
 * Describes an authentication request built through a mutable Builder, which comes from the shared
 * factory: each invoke() returns a fresh Builder. The Builder gathers a required AuthType plus an
 * optional state, redirect URI, scopes, locale and extra parameters. build() copies these into an
 * AuthRequest whose fields are never reassigned. The parameter map is copied at build time, so
 * later addParams calls on the same Builder do not reach requests already built, while the scopes
 * array is handed over by reference.
 */
package app.core;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class AuthRequest {

    /**
     * The only Companion instance, since its constructor is private; each invoke() call yields an
     * independent Builder.
     */
    public static final Companion factory = new Companion();

    private final AuthType type;

    private final String state;

    private final String redirectUri;

    private final String[] scopes;

    private final Locale locale;

    private final Map<String, String> params;

    public final Map<String, String> getParams() {
        return this.params;
    }

    public final Locale getLocale() {
        return this.locale;
    }

    public final String[] getScopes() {
        return this.scopes;
    }

    public final String getRedirectUri() {
        return this.redirectUri;
    }

    public final AuthType getType() {
        return this.type;
    }

    public final String getState() {
        return this.state;
    }

    private AuthRequest(AuthType type, String state, String redirectUri, String[] scopes, Locale locale, Map<String, String> params) {
        this.type = type;
        this.state = state;
        this.redirectUri = redirectUri;
        this.scopes = scopes;
        this.locale = locale;
        this.params = params;
    }

    public static final class Builder {

        private AuthType type;

        private String state;

        private String redirectUri;

        private Map<String, String> params;

        /**
         * Starts as an empty array rather than null, so addScopes can append without a null check
         * and build never passes null scopes.
         */
        private String[] scopes = {};

        private Locale locale;

        public final Builder type(AuthType type) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(type, "type");
            setType(type);
            return this;
        }

        public final Builder locale(Locale locale) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(locale, "locale");
            setLocale(locale);
            return this;
        }

        /**
         * Pairs are put in order into the builder's map, so a repeated key keeps the last value;
         * for example ("a","1") then ("a","2") leaves a=2.
         */
        public final Builder addParams(kotlin.Pair<String, String>... params) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(params, "params");
            kotlin.collections.MapsKt.putAll(getParams(), params);
            return this;
        }

        public final Builder redirectUri(String redirectUri) {
            setRedirectUri(redirectUri);
            return this;
        }

        public final Builder addScopes(String... scopes) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(scopes, "scopes");
            // plus returns a new array holding the old entries followed by the new ones. So
            // addScopes("x") then addScopes("y","z") gives [x, y, z], and an array already given
            // to a built request is not altered.
            this.setScopes((String[]) kotlin.collections.ArraysKt.plus(getScopes(), scopes));
            return this;
        }

        /**
         * Fails with IllegalArgumentException when type was never set; state and redirectUri may
         * be null, while scopes, locale and params start non-null.
         */
        public final AuthRequest build() {
            AuthType type = this.type;
            if (type == null) {
                throw new IllegalArgumentException("type must not be null".toString());
            } else {
                // The LinkedHashMap copy keeps insertion order and detaches the request's
                // parameters from the builder's map.
                return new AuthRequest(type, this.state, this.redirectUri, this.scopes, this.locale, new LinkedHashMap<>(this.params));
            }
        }

        public final Map<String, String> getParams() {
            return this.params;
        }

        public final String[] getScopes() {
            return this.scopes;
        }

        public final void setType(AuthType type) {
            this.type = type;
        }

        public final Builder state(String state) {
            setState(state);
            return this;
        }

        public final void setState(String state) {
            this.state = state;
        }

        public final void setRedirectUri(String redirectUri) {
            this.redirectUri = redirectUri;
        }

        public final void setScopes(String[] scopes) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(scopes, "<set-?>");
            this.scopes = scopes;
        }

        public final void setLocale(Locale locale) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(locale, "<set-?>");
            this.locale = locale;
        }

        {
            // Runs on every Builder construction, so locale defaults to the JVM default locale at
            // that moment unless locale() later replaces it.
            Locale defaultLocale = Locale.getDefault();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(defaultLocale, "getDefault()");
            locale = defaultLocale;
            params = new LinkedHashMap<>();
        }
    }

    public static final class Companion implements kotlin.jvm.functions.Function0<Builder> {

        private Companion() {
        }

        @Override
        public Builder invoke() {
            return new Builder();
        }
    }
}
