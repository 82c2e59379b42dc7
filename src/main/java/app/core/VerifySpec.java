/*
 * Describes a verification request for AuthClient.verify: the activity to launch from, a request
 * code, scopes and extra parameters. Instances come from Builder.build, which requires an
 * activity, turns a missing request code into 0, and passes on the accumulated scopes and the
 * parameter map.
 */
package app.core;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VerifySpec extends Spec implements ActivityRequest {
    public static final Companion Companion = new Companion(null);
    private final Activity activity;
    private final int requestCode;
    private final String[] scopes;
    private final Map<String, String> parameters;

    public static final class Builder {
        private Activity activity;
        private Integer requestCode;
        private String[] scopes = new String[0];
        private Map<String, String> parameters = new LinkedHashMap();

        public final String[] getScopes() {
            return this.scopes;
        }

        public final void setActivity(Activity activity) {
            this.activity = activity;
        }

        public final void setRequestCode(Integer requestCode) {
            this.requestCode = requestCode;
        }

        public final Builder activity(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            setActivity(activity);
            return this;
        }

        public final void setScopes(String[] scopes) {
            Intrinsics.checkNotNullParameter(scopes, "<set-?>");
            this.scopes = scopes;
        }

        /**
         * Appends rather than replaces: scopes("a").scopes("b") yields [a, b] and keeps
         * duplicates, and because each call builds a new array, an array from an earlier call is
         * not modified.
         */
        public final Builder scopes(String... scopes) {
            Intrinsics.checkNotNullParameter(scopes, "scopes");
            setScopes((String[]) ArraysKt.plus(getScopes(), scopes));
            return this;
        }

        /**
         * Accepts null, which build() maps to request code 0.
         */
        public final Builder requestCode(Integer requestCode) {
            setRequestCode(requestCode);
            return this;
        }

        public final VerifySpec build() {
            Activity activity = this.activity;
            // The activity is the only field that must be set.
            if (activity == null) {
                throw new IllegalArgumentException("activity must not be null".toString());
            }
            Integer requestCode = this.requestCode;
            int code = requestCode == null ? 0 : requestCode.intValue();
            // Passes the builder's current scopes array and parameter map to the new spec.
            return new VerifySpec(activity, code, this.scopes, this.parameters, null);
        }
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

    /**
     * Private, so callers create instances through the Builder.
     */
    private VerifySpec(Activity activity, int requestCode, String[] scopes, Map<String, String> parameters) {
        super(null);
        this.activity = activity;
        this.requestCode = requestCode;
        this.scopes = scopes;
        this.parameters = parameters;
    }

    public VerifySpec(Activity activity, int requestCode, String[] scopes, Map parameters, DefaultConstructorMarker marker) {
        this(activity, requestCode, scopes, parameters);
    }

    /**
     * Served to ActivityRequest users; it is 0 when no request code was given.
     */
    @Override
    public int getRequestCode() {
        return this.requestCode;
    }

    @Override
    public Activity getActivity() {
        return this.activity;
    }

    public Map<String, String> getParameters() {
        return this.parameters;
    }

    public String[] getScopes() {
        return this.scopes;
    }
}
