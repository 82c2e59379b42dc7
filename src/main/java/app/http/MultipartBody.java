/*
 * Assembles a multipart request body in a Buffer. As each part is added, the builder writes its
 * header lines, the file bytes and a trailing line break into the buffer. build appends the
 * closing delimiter and wraps the buffer with its size and a content-type string carrying the
 * boundary. Text goes through MultipartKt.writeMultipart, which supplies a UTF-8 PrintWriter over
 * a byte stream; writeMultipartBody copies those bytes into the buffer. All parts must be added
 * before build, because build ends the body with the final delimiter.
 */
package app.http;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.UUID;

/**
 * Stream like request body that can be used to support multipart data.
 */
public final class MultipartBody {

    private final String contentType;

    private final InputStream content;

    private final long contentLength;

    /**
     * The content type is derived here. For example, subtype form-data with boundary ===ab12===
     * gives multipart/form-data; boundary="===ab12===".
     */
    private MultipartBody(
            InputStream content,
            long contentLength,
            MediaType mediaType,
            String boundary
    ) {
        super();
        this.content = content;
        this.contentLength = contentLength;
        String subtype = mediaType.getSubtype();
        this.contentType = "multipart/" + subtype + "; boundary=\"" + boundary + "\"";
    }

    public final long getContentLength() {
        return this.contentLength;
    }


    public final InputStream getContent() {
        return this.content;
    }


    public final String getContentType() {
        return this.contentType;
    }

    /**
     * Builder for multipart body
     *
     * @property mediaType the multipart body media type
     */
    public abstract static class Builder {

        private final MediaType mediaType;

        private final String boundary;

        /**
         * The buffer receives every written byte and later becomes the body's content stream
         * itself. The finished body therefore reads exactly what the builder wrote.
         */
        private final Buffer buffer;

        private Builder(MediaType mediaType) {
            super();
            this.mediaType = mediaType;
            String uuid = UUID.randomUUID().toString();
            Intrinsics.checkNotNullExpressionValue(uuid, "randomUUID().toString()");
            String uid = uuid;
            // The boundary is a random UUID with its hyphens removed, wrapped in "===". That gives
            // 3 + 32 + 3 = 38 characters, different for every builder instance.
            this.boundary = "===" + StringsKt.replace(uid, "-", "", false) + "===";
            this.buffer = new Buffer();
        }

        @NotNull
        public final MultipartBody build() {
            // The closing delimiter --boundary-- is written only when something was added. An
            // empty builder yields a body of length 0 with no delimiter at all.
            if (this.buffer.size() > 0L) {
                // Writes the closing boundary
                class BoundaryWriter
                        extends Lambda<Unit>
                        implements Function1<Pair<? extends ByteArrayOutputStream, ? extends PrintWriter>, Unit> {

                    @Override
                    public final Unit invoke(
                            @NotNull Pair<? extends ByteArrayOutputStream, ? extends PrintWriter> $dstr$outputStream$writer
                    ) {
                        Intrinsics.checkNotNullParameter($dstr$outputStream$writer, "$dstr$outputStream$writer");
                        ByteArrayOutputStream outputStream = (ByteArrayOutputStream) $dstr$outputStream$writer.component1();
                        PrintWriter writer = (PrintWriter) $dstr$outputStream$writer.component2();
                        // The flush must come before the copy: the PrintWriter holds text back,
                        // and the byte stream stays empty until it is flushed.
                        writer.append("--" + getBoundary() + "--").flush();
                        MultipartBody.Builder $this$buffer = (Builder) Builder.this;
                        MultipartKt.writeMultipartBody($this$buffer.getBuffer(), outputStream);
                        return Unit.INSTANCE;
                    }

                    BoundaryWriter() {
                        super(1);
                    }
                }

                // writeMultipart supplies the UTF-8 writer and closes its byte stream after the
                // lambda returns or fails.
                MultipartKt.access$writeMultipart(new BoundaryWriter());

            }

            Buffer buffer = this.buffer;
            // The length is the buffer size at this moment, so it covers every part plus the
            // closing delimiter written just above.
            long contentLength = buffer.size();
            String boundary = this.boundary;
            MediaType mediaType = this.mediaType;
            return new MultipartBody(
                    buffer,
                    contentLength,
                    mediaType,
                    boundary
            );
        }

        @NotNull
        public final String getBoundary() {
            return this.boundary;
        }

        @NotNull
        public final Buffer getBuffer() {
            return this.buffer;
        }

        /**
         * Builder for multipart/form-data
         *
         * @property mediaType the multipart body media type
         */
        public static final class FormBuilder extends Builder {
            public FormBuilder() {
                // Every body from this builder uses the form-data media type, which supplies the
                // multipart subtype in the content type.
                super(MediaType.FORM_DATA);
            }

            /**
             * Adds part to the multipart body
             *
             * @param name the key of part in form values
             * @param file the part value to be send in the request
             * @param fileName the name that will be associated with the part's file
             * @param contentType the multipart body media type
             */
            @NotNull
            public final FormBuilder addFormDataPart(
                    @NotNull final String name,
                    @NotNull final java.io.File file,
                    @Nullable final String fileName,
                    @NotNull final ContentType contentType
            ) {
                // The part is written in three steps, and their order is the wire layout. First
                // the header block: --boundary, Content-Disposition with name and filename,
                // Content-Type, Content-Transfer-Encoding and a blank line. Then the file bytes.
                // Then CRLF, so the next --boundary or the closing delimiter starts on its own
                // line.
                try {
                    Intrinsics.checkNotNullParameter(name, "name");
                    Intrinsics.checkNotNullParameter(file, "file");
                    Intrinsics.checkNotNullParameter(contentType, "contentType");

                    MultipartKt.access$writeMultipart(new Function1<Pair<? extends ByteArrayOutputStream, ? extends PrintWriter>, Unit>() {
                        @Override
                        public final Unit invoke(
                                @NotNull Pair<? extends ByteArrayOutputStream, ? extends PrintWriter> $dstr$outputStream$writer
                        ) {
                            Intrinsics.checkNotNullParameter($dstr$outputStream$writer, "$dstr$outputStream$writer");
                            ByteArrayOutputStream outputStream = (ByteArrayOutputStream) $dstr$outputStream$writer.component1();
                            PrintWriter writer = (PrintWriter) $dstr$outputStream$writer.component2();
                            // A null fileName falls back to the file's own name, the same default
                            // FilePart.Builder uses.
                            writer.append("--" + FormBuilder.this.getBoundary()).append("\r\n")
                                    .append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + (fileName == null ? file.getName() : fileName) + '"')
                                    .append("\r\n").append("Content-Type: " + contentType.getValue()).append("\r\n").append("Content-Transfer-Encoding: binary").append("\r\n").append("\r\n").flush();
                            FormBuilder $this$buffer = FormBuilder.this;
                            MultipartKt.writeMultipartBody($this$buffer.getBuffer(), outputStream);
                            return Unit.INSTANCE;
                        }
                    });

                    // The file length is read here and passed as the byte count to copy. If the
                    // file cannot be opened, FileInputStream throws; sneakyThrow passes that on
                    // unchanged, after the header block has already gone into the buffer.
                    super.getBuffer().writeFrom((InputStream) (new FileInputStream(file)), file.length());
                    MultipartKt.access$writeMultipart(new Function1<Pair<? extends ByteArrayOutputStream, ? extends PrintWriter>, Unit>() {
                        @Override
                        public final Unit invoke(
                                @NotNull Pair<? extends ByteArrayOutputStream, ? extends PrintWriter> $dstr$outputStream$writer
                        ) {
                            Intrinsics.checkNotNullParameter($dstr$outputStream$writer, "$dstr$outputStream$writer");
                            ByteArrayOutputStream outputStream = (ByteArrayOutputStream) $dstr$outputStream$writer.component1();
                            PrintWriter writer = (PrintWriter) $dstr$outputStream$writer.component2();
                            writer.append("\r\n").flush();
                            FormBuilder $this$buffer = FormBuilder.this;
                            MultipartKt.writeMultipartBody($this$buffer.getBuffer(), outputStream);
                            return Unit.INSTANCE;
                        }
                    });

                    return this;
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            @NotNull
            public final FormBuilder addPart(@NotNull Function1<? super FilePart.Builder, Unit> block) {
                Intrinsics.checkNotNullParameter(block, "block");
                // FilePart.Builder.build runs first, so a block that leaves name or file unset
                // throws IllegalArgumentException before anything is written.
                FilePart filePart = MultipartKt.createFilePart(block);
                this.addFormDataPart(
                        filePart.getName(),
                        filePart.getFile(),
                        filePart.getFileName(),
                        filePart.getContentType()
                );

                return this;
            }

            // Rethrows checked exceptions without declaring them
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The unchecked cast lets T be inferred as an unchecked type at the call site,
                // while the original exception object is thrown as it is. The RuntimeException
                // return type lets callers write throw sneakyThrow(...), so the compiler sees the
                // branch end.
                throw (T) thrown;
            }
        }

    }


}
