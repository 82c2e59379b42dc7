package com.zalsavel.android.core.data.result;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Base of Success and Failure. Every helper in ResultKt throws NoWhenBranchMatchedException for
 * any other subclass.
 */
public abstract class Result<T, E> {

    private Result() {
    }

    // Constructor for subclasses, reached through the default-constructor marker
    public Result( DefaultConstructorMarker $constructor_marker) {
        this();
    }
}
