/*
 * Adapts between OkHttp types and the app.http types, converting requests, responses and content
 * types in both directions. The authenticator adapter turns an OkHttp response into a
 * ConfigResponse with a String body, asks the app authenticator for a retry request and converts
 * any returned request back. The interceptor adapter hands the app interceptor a chain holding the
 * converted OkHttp request, then turns the ConfigResponse it returns back into an OkHttp Response.
 * Header lists are joined with commas on the way to OkHttp and copied value by value on the way
 * back, and bodies are passed as streams or as text.
 */
package app.cytevan;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

import app.http.Authenticator;
import app.http.Body;
import app.http.ConfigResponse;
import app.http.ContentType;
import app.http.HeaderMap;
import app.http.HttpClient;
import app.http.HttpMethod;
import app.http.Interceptor;
import app.http.Request;
import app.http.RequestsKt;
import app.http.Url;

import app.json.JsonDeserializer;

import kotlin.jvm.JvmClassMappingKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import okio.Buffer;

import kotlin.reflect.KClass;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BridgeKt {

    /** Wraps an OkHttp client as an {@link HttpClient}. */
    public static final HttpClient asKtorClient(OkHttpClient client) {
        Intrinsics.checkNotNullParameter(client, "<this>");
        // The client is paired with the shared default JSON deserializer, the same one
        // toKtorResponse uses for bodies that are not strings.
        return new KtorHttpClient(
                client,
                JsonDeserializer.Companion.getDefault()
        );
    }

    public static final okhttp3.Authenticator asOkHttpAuthenticator(Authenticator authenticator) {
        Intrinsics.checkNotNullParameter(authenticator, "<this>");
        // OkHttp calls the returned lambda when a server answers with an authentication challenge;
        // the route argument is not used.
        return (route, response) -> authenticate(authenticator, route, response);
    }

    private static final okhttp3.Request authenticate(
            Authenticator authenticator,
            Route route,
            Response response
    ) {
        Intrinsics.checkNotNullParameter(authenticator, "$this_asOkHttpAuthenticator");
        Intrinsics.checkNotNullParameter(response, "response");
        // The String body type makes a successful body arrive as raw text, while a failed status
        // leaves the body null and puts the text in the error body.
        Request request = authenticator.authenticate(
                toKtorResponse(response, Reflection.getOrCreateKotlinClass(String.class))
        );
        // Returning null tells OkHttp that no retry request is available, so it gives up and hands
        // the challenge response back.
        return request == null ? null : toOkHttpRequest(request);
    }

    public static final okhttp3.Interceptor asOkHttpInterceptor(Interceptor interceptor) {
        Intrinsics.checkNotNullParameter(interceptor, "<this>");
        return chain -> intercept(interceptor, chain);
    }

    private static final Response intercept(
            Interceptor interceptor,
            okhttp3.Interceptor.Chain chain
    ) {
        Intrinsics.checkNotNullParameter(interceptor, "$this_asOkHttpInterceptor");
        Intrinsics.checkNotNullParameter(chain, "chain");
        // The app interceptor sees only the converted request through the chain below, and
        // whatever ConfigResponse it returns is rebuilt as the OkHttp response.
        return toOkHttpResponse(
                interceptor.proceed(new Interceptor.Chain() {
                    // The field is set when the anonymous chain is created, so the OkHttp request
                    // is converted, body buffering included, once and before proceed runs.
                    private final Request request = BridgeKt.toKtorRequest(chain.request());

                    @Override
                    public Request request() {
                        return this.request;
                    }
                })
        );
    }

    /** Converts a {@link Request} to an OkHttp request. */
    public static final okhttp3.Request toOkHttpRequest(Request request) {
        Intrinsics.checkNotNullParameter(request, "<this>");
        okhttp3.Request.Builder okReq = new okhttp3.Request.Builder();

        // 1. Set headers, joining multiple values with commas
        Map<String, List<String>> headerValues = request.getHeaders();
        // Each header name maps to one joined string, so values ["gzip", "br"] become the single
        // header value "gzip,br"; a limit of -1 means no value is ever cut off.
        Map<String, String> joinedHeaders = new LinkedHashMap<>(MapsKt.mapCapacity(headerValues.size()));
        for (Map.Entry<String, List<String>> entry : headerValues.entrySet()) {
            joinedHeaders.put(entry.getKey(), CollectionsKt.joinToString(entry.getValue(), ",", "", "", -1, "...", null));
        }
        Headers headers = Headers.of(joinedHeaders);
        okReq = okReq.headers(headers);

        // 2. Set method & body
        String method = request.getMethod().getValue();
        Body requestBody = request.getBody();
        MediaType mediaType = null;
        StreamRequestBody body = null;
        if (requestBody != null) {
            // Content-Type is taken from the headers map
            List<String> contentTypeHeaders = request.getHeaders().get("Content-Type");

            // The media type is looked up under the exact key "Content-Type"; if it is missing, or
            // MediaType.parse cannot read it, the body is sent with no media type.
            if (contentTypeHeaders != null) {
                String typeStr = CollectionsKt.joinToString(contentTypeHeaders, ",", "", "", -1, "...", null);

                if (typeStr != null) {
                    mediaType = MediaType.parse(typeStr);
                }
            }

            InputStream stream = requestBody.getStream();
            long contentLength = requestBody.getContentLength();
            body = new StreamRequestBody(mediaType, stream, contentLength);
        }
        // OkHttp checks the method against the body here and throws when a method such as POST
        // gets a null body or GET gets one.
        okReq = okReq.method(method, body);

        // 3. Build
        return okReq.url(request.getUrl().getValue())
                .build();
    }

    /**
     * Builds a standalone OkHttp response from a ConfigResponse, turning its body back into text
     * and its request back into an OkHttp request.
     */
    public static final Response toOkHttpResponse(ConfigResponse<?> response) {
        Intrinsics.checkNotNullParameter(response, "<this>");
        Response.Builder okRes = new Response.Builder();
        // Convert the headers (Map<String, List<String>>) to Headers, joining values with commas
        Map<String, List<String>> headerValues = response.getHeaders();
        Map<String, String> joinedHeaders = new LinkedHashMap<>(MapsKt.mapCapacity(headerValues.size()));
        for (Map.Entry<String, List<String>> entry : headerValues.entrySet()) {
            joinedHeaders.put(entry.getKey(), CollectionsKt.joinToString(entry.getValue(), ",", "", "", -1, "...", null));
        }
        Headers headers = Headers.of(joinedHeaders);
        okRes = okRes.headers(headers);
        // Manually construct and set the body
        // A null body takes the error body when there is one, else String.valueOf gives the text
        // "null"; any other object becomes its toString(), not JSON.
        Object responseBody = response.getBody();
        String bodyText = responseBody == null && response.getErrorBody() != null
                ? response.getErrorBody()
                : String.valueOf(responseBody);
        List<String> contentTypeHeaders = response.getHeaders().get("Content-Type");
        String mediaTypeString = null;

        if (contentTypeHeaders != null) {
            mediaTypeString = CollectionsKt.joinToString(contentTypeHeaders, ",", "", "", -1, "...", null);
        }

        MediaType mediaTypeObj = null;

        if (mediaTypeString != null) {
            // MediaType.parse returns null for text it cannot read, so the body is then created
            // without a media type.
            mediaTypeObj = MediaType.parse(mediaTypeString);
        }

        okRes = okRes.body(
                ResponseBody.create(bodyText, mediaTypeObj)
        );
        // Attach fixed protocol and metadata
        okRes = okRes.protocol(Protocol.HTTP_1_1);
        okRes = okRes.code(response.getStatus());
        // The message is only the status number as text, so status 404 gives the message "404".
        okRes = okRes.message(String.valueOf(response.getStatus()));
        okRes = okRes.request(toOkHttpRequest(response.getRequest()));
        // Build and return final response
        return okRes.build();
    }

    /** Converts an OkHttp request to a {@link Request}. */
    public static final Request toKtorRequest(okhttp3.Request request) {
        Intrinsics.checkNotNullParameter(request, "<this>");
        // The lambda is the configuration block given to RequestsKt.request; configure sets
        // method, URL, body and headers on the Request.Builder passed to invoke.
        final class RequestConfigurer extends Lambda implements Function1 {
            public RequestConfigurer() {
                super(1);
            }

            public final void configure(Request.Builder builder) throws java.io.IOException {
                Intrinsics.checkNotNullParameter(builder, "$this$request");
                // The OkHttp method name, such as "GET", is looked up in HttpMethod by its exact
                // text.
                builder.setMethod(HttpMethod.valueOf(request.method()));
                builder.setUrl(Url.Companion.parse(request.url().toString()));
                RequestBody body = request.body();

                if (body != null) {
                    Body.Companion bodyFactory = Body.Companion;
                    // Buffer the whole OkHttp body to expose it as a stream
                    Buffer buffer = new Buffer();
                    // Writing the body into an in-memory buffer reads it in full, so a large
                    // upload is held in memory while the converted request exists.
                    body.writeTo(buffer);
                    InputStream stream = buffer.inputStream();
                    MediaType contentType = body.contentType();
                    builder.setBody(
                            bodyFactory.create(stream, contentType == null ? null : BridgeKt.toKtorContentType(contentType), body.contentLength())
                    );
                }

                // Headers are applied last, one builder call per value, by HeadersApplier.
                builder.headers(new HeadersApplier(request));
            }

            @Override
            public Object invoke(Object builder) {
                try {
                    // Function1.invoke cannot throw checked exceptions, so a failure to write the
                    // body surfaces as UncheckedIOException.
                    this.configure((Request.Builder) builder);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
                return Unit.INSTANCE;
            }
        }
        return RequestsKt.request(new RequestConfigurer());
    }

    /** Converts an OkHttp response to a {@link ConfigResponse}. */
    public static final <T> ConfigResponse<T> toKtorResponse(Response response, KClass<T> responseBodyType) {
        Intrinsics.checkNotNullParameter(response, "<this>");
        Intrinsics.checkNotNullParameter(responseBodyType, "responseBodyType");

        int status = response.code();
        Object body;
        // isSuccessful covers codes 200 to 299; only those fill the typed body, and every other
        // code fills the error body instead.
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                String text = null;
                try {
                    // string() reads the whole body and closes it, which is why each status reads
                    // the body in exactly one of the two branches.
                    text = responseBody.string();
                } catch (java.io.IOException e) {
                    // an unreadable body fails the conversion
                    throw new java.io.UncheckedIOException(e);
                }
                if (text != null) {
                    // String bodies are passed through, anything else is deserialized from JSON
                    body = String.class.isAssignableFrom(JvmClassMappingKt.getJavaClass(responseBodyType))
                            ? JvmClassMappingKt.getJavaClass(responseBodyType).cast(text)
                            : JsonDeserializer.Companion.getDefault().deserialize(text, responseBodyType);
                } else {
                    body = null;
                }
            } else {
                body = null;
            }
        } else {
            body = null;
        }

        String errorBody;

        if (!response.isSuccessful()) {
            // Any failure while reading an error body is dropped and leaves the error body null
            // instead of failing the conversion.
            try {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    errorBody = responseBody.string();
                } else {
                    errorBody = null;
                }
            } catch (Exception e) {
                errorBody = null;
            }
        } else {
            errorBody = null;
        }
        // Response headers (OkHttp Headers -> HeaderMap)
        HeaderMap headers = new HeaderMap();
        // toMultimap groups repeated names into one list and lowercases the names, and each list
        // is copied into a fresh mutable list before it goes into the HeaderMap.
        Map<String, List<String>> multimap = response.headers().toMultimap();
        Map<String, List<String>> copied = new LinkedHashMap<>(MapsKt.mapCapacity(multimap.size()));

        for (Map.Entry<String, List<String>> entry : multimap.entrySet()) {
            copied.put(entry.getKey(), CollectionsKt.toMutableList(entry.getValue()));
        }

        headers.putAll(copied);

        // Request
        Request ktorRequest = toKtorRequest(response.request());

        // The body was deserialized for the requested type, but the cast to T is unchecked, and
        // the last constructor argument is always null.
        return new ConfigResponse<>(status, (T) body, errorBody, headers, ktorRequest, null);
    }

    /** Converts an OkHttp {@link MediaType} to a {@link ContentType}. */
    public static final ContentType toKtorContentType(MediaType mediaType) {
        Intrinsics.checkNotNullParameter(mediaType, "<this>");
        // Only type, subtype and charset are kept, so "text/html; charset=utf-8" gives "text/html"
        // with UTF-8 and drops any other parameters; charset() is null when none is given.
        return new ContentType(
                mediaType.type() + "/" + mediaType.subtype(),
                mediaType.charset()
        );
    }
}
