/*
 * Helpers shared by the multipart builders. writeMultipart runs a block with a UTF-8 PrintWriter
 * over a fresh ByteArrayOutputStream; the block writes and flushes its text, then calls
 * writeMultipartBody to copy the collected bytes into the target buffer. createFilePart configures
 * and builds a FilePart, and access$writeMultipart exposes the private writer helper to
 * MultipartBody.
 */
package app.http;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

public final class MultipartKt {

    public static final FilePart createFilePart(Function1<? super FilePart.Builder, Unit> block) {
        return buildFilePart(block);
    }

    private static final FilePart buildFilePart(Function1<? super FilePart.Builder, Unit> block) {
        FilePart.Builder builder = new FilePart.Builder();
        block.invoke(builder);
        return builder.build();
    }


    private static final void writeStreamBody(Buffer buffer, ByteArrayOutputStream outputStream) {

        // Only bytes already flushed into the stream are copied, so callers must flush their
        // writer before calling this.
        byte[] bytes = outputStream.toByteArray();

        buffer.writeFrom(
                new ByteArrayInputStream(bytes),
                bytes.length
        );

    }


    public static final void writeMultipartBody(
            Buffer buffer, ByteArrayOutputStream outputStream
    ) {
        MultipartKt.writeStreamBody(buffer, outputStream);
    }

    private static final void writeMultipart(Function1<?
            super Pair<? extends ByteArrayOutputStream, ? extends PrintWriter>,
            Unit> block
    ) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // A failure from the block is rethrown after the stream is closed, and closeFinally
        // attaches any close failure to it as suppressed. On success the stream is closed
        // afterwards as well.
        try {
            Charset charset = Charsets.UTF_8;
            OutputStreamWriter it = new OutputStreamWriter(outputStream, charset);
            PrintWriter writer = new PrintWriter(it);
            Pair<ByteArrayOutputStream, PrintWriter> pair = TuplesKt.to(outputStream, writer);
            block.invoke(pair);
        } catch (Throwable cause) {
            try {
                throw cause;
            } finally {
                CloseableKt.closeFinally(outputStream, cause);
            }
        }

        CloseableKt.closeFinally(outputStream, (Throwable) null);
    }

    public static final void access$writeMultipart(Function1 block) {
        MultipartKt.writeMultipart(block);
    }
}
