/*
 * Activity-bound authorization request created through Companion.builder(). The Builder collects
 * an Activity, an optional request code and scopes, and build() checks them and passes them to the
 * marker constructor. The request exposes its Activity and request code through ActivityRequest,
 * plus its scopes, additional parameters and state.
 */
package app.core;

import android.app.Activity;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AuthorizationRequest extends AuthRequestBase implements ActivityRequest {
    /**
     * Single Companion instance; builder() returns a fresh Builder on each call.
     */
    public static final Companion Companion = new Companion(null);
    private final Activity activity;
    private final Map<String, String> additionalParams;
    private final int requestCode;
    private final String[] scopes;
    private final String state;

    private AuthorizationRequest(Activity activity, int requestCode, String[] scopes, Map<String, String> additionalParams, String state) {
        super(null);
        this.activity = activity;
        this.requestCode = requestCode;
        this.scopes = scopes;
        this.additionalParams = additionalParams;
        this.state = state;
    }

    /**
     * Entry point used by Builder.build(); the marker argument is ignored.
     */
    public AuthorizationRequest(Activity activity, int requestCode, String[] scopes, Map additionalParams, String state, DefaultConstructorMarker marker) {
        this(activity, requestCode, scopes, additionalParams, state);
    }

    @Override
    public int getRequestCode() {
        return this.requestCode;
    }

    @Override
    public Activity getActivity() {
        return this.activity;
    }

    public Map<String, String> getAdditionalParams() {
        return this.additionalParams;
    }

    public String[] getScopes() {
        return this.scopes;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Builder builder() {
            return new Builder();
        }
    }

    public final String getState() {
        return this.state;
    }

    public static final class Builder {
        private Activity activity;
        private Integer requestCode;
        private String state;
        /**
         * Starts as an empty array, so addScopes can append without a null check and build() never
         * passes null scopes.
         */
        private String[] scopes = new String[0];
        /**
         * LinkedHashMap keeps parameters in insertion order. build() hands this same map, not a
         * copy, to the request.
         */
        private Map<String, String> additionalParams = new LinkedHashMap<>();

        public final Builder addScopes(String... scopes) {
            Intrinsics.checkNotNullParameter(scopes, "scopes");
            // ArraysKt.plus returns a new array of the old scopes followed by the new ones and
            // keeps duplicates. Existing ["openid"] plus ("openid","email") gives
            // ["openid","openid","email"].
            setScopes((String[]) ArraysKt.plus(getScopes(), scopes));
            return this;
        }

        public final AuthorizationRequest build() {
            Activity activity = this.activity;
            // Activity is the only required field. If it is missing, build() fails here with
            // IllegalArgumentException and no request is created.
            if (activity == null) {
                throw new IllegalArgumentException("activity must not be null".toString());
            }
            Integer requestCode = this.requestCode;
            // An unset request code becomes 0.
            int code = requestCode == null ? 0 : requestCode.intValue();
            String[] scopes = this.scopes;
            String state = this.state;
            Map<String, String> additionalParams = this.additionalParams;
            return new AuthorizationRequest(activity, code, scopes, additionalParams, state, null);
        }

        public final String[] getScopes() {
            return this.scopes;
        }

        public final Builder activity(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            setActivity(activity);
            return this;
        }

        public final void setActivity(Activity activity) {
            this.activity = activity;
        }

        public final void setScopes(String[] scopes) {
            Intrinsics.checkNotNullParameter(scopes, "<set-?>");
            this.scopes = scopes;
        }

        public final Builder requestCode(Integer requestCode) {
            setRequestCode(requestCode);
            return this;
        }

        public final void setRequestCode(Integer requestCode) {
            this.requestCode = requestCode;
        }
    }
}
