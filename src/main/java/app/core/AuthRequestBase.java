/*
 * Abstract Spec subtype whose only construction path passes null to Spec.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AuthRequestBase extends Spec {
    private AuthRequestBase() {
        super(null);
    }

    public AuthRequestBase(DefaultConstructorMarker marker) {
        this();
    }
}
