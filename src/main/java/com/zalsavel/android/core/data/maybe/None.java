package com.zalsavel.android.core.data.maybe;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** The empty Maybe. */
public final class None extends Maybe<Object> {
    public static final None INSTANCE = new None();

    private None() {
        super((DefaultConstructorMarker) null);
    }

    @Override
    public String toString() {
        return "None";
    }
}
