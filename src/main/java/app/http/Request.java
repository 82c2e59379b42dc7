package app.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/** An HTTP request: URL, method, headers (several values per name) and an optional body. */
public final class Request {
    private final Url url;
    private final HttpMethod method;
    private final Map<String, List<String>> headers;
    private final Body body;

    private Request(Url url, HttpMethod method, Map<String, List<String>> headers, Body body) {
        this.url = url;
        this.method = method;
        this.headers = Collections.unmodifiableMap(headers);
        this.body = body;
    }

    public Url getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public Body getBody() {
        return body;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.url = url;
        builder.method = method;
        headers.forEach((name, values) -> builder.headers.put(name, new ArrayList<>(values)));
        builder.body = body;
        return builder;
    }

    /** Method defaults to GET; a body without a Content-Type header adds one from the body. */
    public static final class Builder {
        private Url url;
        private HttpMethod method = HttpMethod.GET;
        private final Map<String, List<String>> headers = new LinkedHashMap<>();
        private Body body;

        public Builder url(Url url) {
            this.url = url;
            return this;
        }

        public void setUrl(Url url) {
            this.url = url;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public void setMethod(HttpMethod method) {
            this.method = method;
        }

        public Builder body(Body body) {
            this.body = body;
            return this;
        }

        public void setBody(Body body) {
            this.body = body;
        }

        /** Body given as text, sent as UTF-8 JSON. */
        public Builder body(Function1<? super BodyBuilder, ?> block) {
            BodyBuilder builder = new BodyBuilder();
            block.invoke(builder);
            byte[] bytes = builder.content == null ? new byte[0] : builder.content.getBytes(StandardCharsets.UTF_8);
            ContentType type = builder.contentType;
            this.body = new Body() {
                @Override
                public InputStream getStream() {
                    return new ByteArrayInputStream(bytes);
                }

                @Override
                public ContentType getContentType() {
                    return type;
                }

                @Override
                public long getContentLength() {
                    return bytes.length;
                }
            };
            return this;
        }

        public Builder headers(Function1<? super HeadersBuilder, ?> block) {
            block.invoke(new HeadersBuilder(headers));
            return this;
        }

        public Builder replaceHeader(String name, String value) {
            headers.keySet().removeIf(name::equalsIgnoreCase);
            return header(name, value);
        }

        public Builder header(String name, String value) {
            headers.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
            return this;
        }

        public Request build() {
            if (url == null) {
                throw new IllegalArgumentException("url must not be null");
            }
            Map<String, List<String>> all = new LinkedHashMap<>(headers);
            if (body != null && body.getContentType() != null
                    && all.keySet().stream().noneMatch("Content-Type"::equalsIgnoreCase)) {
                all.put("Content-Type", new ArrayList<>(List.of(body.getContentType().toString())));
            }
            return new Request(url, method, all, body);
        }
    }

    public static final class HeadersBuilder {
        private final Map<String, List<String>> headers;

        HeadersBuilder(Map<String, List<String>> headers) {
            this.headers = headers;
        }

        public void header(Function1<? super Header.Builder, ?> block) {
            Header.Builder builder = new Header.Builder();
            block.invoke(builder);
            Header header = builder.build();
            headers.computeIfAbsent(header.getName(), key -> new ArrayList<>()).add(header.getValue());
        }
    }

    public static final class BodyBuilder {
        private String content;
        private ContentType contentType = ContentType.defaultType();

        public void setContent(String content) {
            this.content = content;
        }

        public void setContentType(ContentType contentType) {
            this.contentType = contentType;
        }
    }
}
