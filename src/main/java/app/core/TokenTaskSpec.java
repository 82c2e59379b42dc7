/*
 * Spec that AuthManager.startTask turns into a TokenTask, which receives it through setSpec; it
 * carries a token string read through getToken.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TokenTaskSpec extends AuthRequestBase {
    private String token;

    protected TokenTaskSpec() {
        super(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);

    public final String getToken() {
        return this.token;
    }
}
