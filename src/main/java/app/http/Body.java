package app.http;

import java.io.InputStream;

/** A request body: its bytes as a stream, their type and their count. */
public interface Body {
    Companion Companion = new Companion();

    InputStream getStream();

    ContentType getContentType();

    long getContentLength();

    final class Companion {
        private Companion() {
        }

        public Body create(InputStream stream, ContentType contentType, long contentLength) {
            return new Body() {
                @Override
                public InputStream getStream() {
                    return stream;
                }

                @Override
                public ContentType getContentType() {
                    return contentType;
                }

                @Override
                public long getContentLength() {
                    return contentLength;
                }
            };
        }
    }
}
