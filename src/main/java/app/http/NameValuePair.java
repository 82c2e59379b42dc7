/*
 * Name-value pair for form or query data. The constructor stores its arguments as given, while the
 * Builder form-encodes both sides in UTF-8 on build.
 */
package app.http;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a name-value pair. The builder URL-encodes both the name and the value.
 *
 * @property name The name of the nameValuePair.
 * @property value The value of the nameValuePair.
 */
public final class NameValuePair {

    private final String name;

    private final Object value;

    public NameValuePair(@NotNull String name, @NotNull Object value) {
        super();
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(value, "value");
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return this.name;
    }


    public final Object getValue() {
        return this.value;
    }


    public static final class Builder {

        private String name = "";

        /**
         * The value may be any object; build encodes its toString, so the integer 5 becomes "5".
         */
        private Object value = "";

        public final void setName(@NotNull String name) {
            Intrinsics.checkNotNullParameter(name, "<set-?>");
            this.name = name;
        }

        public final void setValue(@NotNull Object value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            this.value = value;
        }

        @NotNull
        public final NameValuePair build() {
            // Example: name "first name" becomes "first+name" and value "a&b" becomes "a%26b".
            // After build the value is always a String.
            String encodedName = UrlEncodingKt.urlEncode(this.name);
            String encodedValue = UrlEncodingKt.urlEncode(this.value.toString());
            return new NameValuePair(encodedName, encodedValue);
        }
    }


}
