/*
 * Abstract base type whose runtime subtype AuthManager.startTask uses to choose which task to
 * create.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Spec {
    private Spec() {
    }

    public Spec(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
