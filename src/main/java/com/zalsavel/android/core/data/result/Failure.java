package com.zalsavel.android.core.data.result;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** The failed case of a Result, holding its error. */
public final class Failure<T, E> extends Result<T, E> {
    private final E error;

    public Failure(E error) {
        super((DefaultConstructorMarker) null);
        this.error = error;
    }

    public E getError() {
        return this.error;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Failure && Objects.equals(this.error, ((Failure<?, ?>) other).error);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.error);
    }

    @Override
    public String toString() {
        return "Failure(error=" + this.error + ")";
    }
}
