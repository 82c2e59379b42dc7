/*
 * Wraps an InputStream as an OkHttp request body that reports the content type and length given at
 * construction. writeTo copies the stream to the sink until it ends and then closes it, so the
 * body can be written only once, and OkHttp treats a reported length of -1 as unknown.
 */
package app.cytevan;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okhttp3.internal.Util;

import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * {@link RequestBody} implementation backed by an {@link InputStream}.
 *
 * Useful for streaming large payloads without loading everything into memory.
 */
public final class StreamRequestBody extends RequestBody {
    private final MediaType contentType;
    private final InputStream inputStream;
    private final long contentLength;

    public StreamRequestBody(MediaType contentType, InputStream inputStream, long contentLength) {
        Intrinsics.checkNotNullParameter(inputStream, "inputStream");
        this.contentType = contentType;
        this.inputStream = inputStream;
        this.contentLength = contentLength;
    }

    @Override
    public long contentLength() {
        return this.contentLength;
    }

    @Override
    public MediaType contentType() {
        return this.contentType;
    }

    // The stream can only be written once.
    @Override
    public boolean isOneShot() {
        return true;
    }

    @Override
    public void writeTo(BufferedSink sink) throws java.io.IOException {
        Intrinsics.checkNotNullParameter(sink, "sink");
        Source source = null;

        try {
            source = Okio.source(this.inputStream);
            // writeAll reads until the stream ends, so a stream that never ends blocks the write.
            sink.writeAll(source);
        } finally {
            if (source != null) {
                // Closing the Okio source also closes the wrapped InputStream, and any error
                // raised while closing is ignored.
                Util.closeQuietly(source);
            }
        }
    }
}
