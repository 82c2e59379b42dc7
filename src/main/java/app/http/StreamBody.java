package app.http;

import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * A stream body is one that has the content stream
 * Content length
 * Content type
 *
 * @property stream The actual stream
 * @property contentType The content type of the stream
 * @property contentLength The length of the actual content stream
 */
public final class StreamBody implements Body {

    @NotNull
    private final InputStream stream;

    @NotNull
    private final ContentType contentType;

    private final long contentLength;

    /**
     * Private, so a StreamBody is built only through Builder.
     */
    private StreamBody(@NotNull InputStream stream, @NotNull ContentType contentType, long contentLength) {
        this.stream = stream;
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

    /**
     * The multipart stream implementation of the body
     *
     * @property builder The multipart builder instance
     */
    public abstract static class Builder<TBuilder extends MultipartBody.Builder> {

        private final TBuilder builder;

        /**
         * The private constructor limits subclasses to those nested here.
         */
        private Builder(TBuilder builder) {
            super();
            this.builder = builder;
        }

        public final TBuilder getBuilder() {
            return this.builder;
        }

        /**
         * Builds the wrapped multipart body and exposes its buffer as the stream. The content type
         * carries the boundary parameter and the length includes the closing delimiter.
         */
        @NotNull
        public StreamBody build() {
            MultipartBody body = this.builder.build();
            return new StreamBody(
                    body.getContent(),
                    new ContentType(body.getContentType(), (java.nio.charset.Charset) null),
                    body.getContentLength()
            );
        }

        /**
         * The multipart form data implementation
         */
        public static final class MultipartBuilder extends StreamBody.Builder<MultipartBody.Builder.FormBuilder> {
            public MultipartBuilder() {
                super(new MultipartBody.Builder.FormBuilder());
            }

            /**
             * Parts are appended in call order, and this returns the same builder for chaining.
             */
            @NotNull
            public final MultipartBuilder addPart(@NotNull Function1<? super FilePart.Builder, Unit> block) {
                Intrinsics.checkNotNullParameter(block, "block");
                ((MultipartBody.Builder.FormBuilder) this.getBuilder()).addPart(block);
                return this;
            }
        }
    }

    @NotNull
    @Override
    public ContentType getContentType() {
        return this.contentType;
    }

    @NotNull
    @Override
    public InputStream getStream() {
        return this.stream;
    }

    @Override
    public long getContentLength() {
        return this.contentLength;
    }

}
