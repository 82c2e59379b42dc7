/*
 * Immutable header name and value. The builder starts both at empty strings, so build always
 * yields a header, even when no setter was called.
 */
package app.http;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Represents the header of an http request.
 *
 * @property name The header's key
 * @property value The header's value
 */
public final class Header {

    private final String name;

    private final String value;

    public static final Header.Companion COMPANION = new Header.Companion();

    public Header(@NotNull String name, @NotNull String value) {
        super();
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(value, "value");
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return this.name;
    }


    public final String getValue() {
        return this.value;
    }


    public static final class Builder {

        private String name = "";

        private String value = "";

        /**
         * The setters reject null, which keeps both fields non-null for the constructor's own
         * checks.
         */
        public final void setName(@NotNull String name) {
            Intrinsics.checkNotNullParameter(name, "<set-?>");
            this.name = name;
        }

        public final void setValue(@NotNull String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            this.value = value;
        }

        @NotNull
        public final Header build() {
            // Nothing is validated here, so an unset name produces a header whose name is empty.
            return new Header(this.name, this.value);
        }
    }


    public static final class Companion {
        private Companion() {
        }


    }
}
