package com.zalsavel.android.core.data.maybe;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Base of Just and None. ResultKt treats those two as the only cases.
 */
public abstract class Maybe<T> {
    private Maybe() {
    }

    // Constructor for subclasses, reached through the default-constructor marker
    public Maybe(DefaultConstructorMarker $constructor_marker) {
        this();
    }
}
