package com.zalsavel.android.core.data.maybe;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** A Maybe that holds a value. */
public final class Just<T> extends Maybe<T> {
    private final T value;

    public Just(T value) {
        super((DefaultConstructorMarker) null);
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Just && Objects.equals(this.value, ((Just<?>) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.value);
    }

    @Override
    public String toString() {
        return "Just(value=" + this.value + ")";
    }
}
