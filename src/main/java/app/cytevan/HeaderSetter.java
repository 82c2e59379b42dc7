/*
 * A one-argument function that writes a captured header name and value into the Header.Builder it
 * is invoked with; HeadersApplier creates one for each value of a header.
 */
package app.cytevan;

import kotlin.Unit;

import app.http.Header;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class HeaderSetter extends Lambda implements Function1 {
    public final String name;
    public final String value;

    public HeaderSetter(String name, String value) {
        super(1);
        this.name = name;
        this.value = value;
    }

    public final void applyHeader(Header.Builder builder) {
        Intrinsics.checkNotNullParameter(builder, "$this$header");
        builder.setName(this.name);
        builder.setValue(this.value);
    }

    @Override
    public Object invoke(Object builder) {
        this.applyHeader((Header.Builder) builder);
        return Unit.INSTANCE;
    }
}
