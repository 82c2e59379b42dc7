package com.zalsavel.android.core.data.result;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** The successful case of a Result, holding its value. */
public final class Success<T, E> extends Result<T, E> {
    private final T value;

    public Success(T value) {
        super((DefaultConstructorMarker) null);
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Success && Objects.equals(this.value, ((Success<?, ?>) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.value);
    }

    @Override
    public String toString() {
        return "Success(value=" + this.value + ")";
    }
}
