/*
 * Sends requests over HttpURLConnection through a list of interceptors whose last entry,
 * ConnectInterceptor, performs the network exchange. execute starts that chain, executeTyped
 * deserializes a success body, and enqueue and executeAsync run execute on the executor and report
 * through callbacks. executeNetwork applies headers, cookies and body, reads the response, and
 * repeats on a 401 that the authenticator answers with a new request. Builder carries settings
 * from one client to the next.
 */
package app.http

import app.json.JsonDeserializer
import java.io.InputStream
import java.io.InputStreamReader
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import java.util.concurrent.Executor
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import kotlin.reflect.KClass

internal class HttpClientImpl(
    private val connectTimeoutMillis: Long,
    private val readTimeoutMillis: Long,
    private val interceptors: MutableList<Interceptor>,
    private val sslSocketFactory: SSLSocketFactory?,
    private val trustManager: X509TrustManager?,
    private val cookieJar: CookieStorage?,
    private val authenticator: Authenticator?,
    private val jsonDeserializer: JsonDeserializer = JsonDeserializer.create(),
    private val executor: Executor = HttpClientKt.getExecutor().value as Executor,
    private val connectionFactory: (Request) -> HttpURLConnection = { request ->
        (URL(request.url.fullUrl).openConnection() as HttpURLConnection).apply {
            // Only an HTTPS connection gets the configured socket factory, and only when a trust
            // manager is set too; otherwise the connection keeps its default.
            if (this is HttpsURLConnection && sslSocketFactory != null && trustManager != null) {
                SSLContext.getInstance("TLS").apply {
                    init(null, arrayOf(trustManager), SecureRandom())
                }
                setSSLSocketFactory(sslSocketFactory)
            }
        }
    },
) : HttpClient {

    // Runs at construction so the chain already ends in this client's network step before the
    // first request.
    init {
        ensureConnectInterceptor()
    }

    override fun getConnectTimeout(): Long = connectTimeoutMillis
    override fun getReadTimeout(): Long = readTimeoutMillis
    override fun getCookieStorage(): CookieStorage? = cookieJar
    override fun getInterceptors(): List<Interceptor> = interceptors
    override fun getSslSocketFactory(): SSLSocketFactory? = sslSocketFactory
    override fun getTrustManager(): X509TrustManager? = trustManager

    override fun newBuilder(): HttpClient.Builder = Builder(this)

    // The chain gets the full interceptor list, whose last entry is this client's
    // ConnectInterceptor, starting at index 0.
    override fun execute(request: Request): ConfigResponse<String> =
        RealInterceptorChain(
            interceptors,
            0,
            request,
        ).proceed(request)

    // Only a non-null success body is deserialized; errorBody stays a raw string, and request is
    // set to the caller's request even when an authenticator sent another one.
    override fun <T : Any> executeTyped(
        request: Request,
        responseBodyType: KClass<T>,
    ): ConfigResponse<T> = execute(request).let {
        ConfigResponse(
            code = it.code,
            body = it.body?.let { body -> jsonDeserializer.deserialize(body, responseBodyType) },
            errorBody = it.errorBody,
            headers = it.headers,
            request = request,
            priorResponse = it.priorResponse,
        )
    }

    // Same steps as the KClass overload, with the target type given as a
    // JsonDeserializer.TypeWrapper.
    override fun <T : Any> executeTyped(
        request: Request,
        responseBodyTypeWrapper: JsonDeserializer.TypeWrapper<T>,
    ): ConfigResponse<T> = execute(request).let {
        ConfigResponse(
            code = it.code,
            body = it.body?.let { body -> jsonDeserializer.deserialize(body, responseBodyTypeWrapper) },
            errorBody = it.errorBody,
            headers = it.headers,
            request = request,
            priorResponse = it.priorResponse,
        )
    }

    // The request is built inside the executor task, so a throwing requestFactory reaches
    // onFailure instead of the caller; a throw from onResponse also lands in onFailure.
    override fun executeAsync(
        requestFactory: () -> Request,
        onResponse: (ConfigResponse<String>) -> Unit,
        onFailure: (Throwable) -> Unit,
    ) {
        executor.execute {
            try {
                onResponse(execute(requestFactory.invoke()))
            } catch (t: Throwable) {
                onFailure(t)
            }
        }
    }

    // Unlike executeAsync, the request is built by the caller before queuing; any throwable from
    // execute or from onResponse goes to onFailure.
    override fun enqueue(
        request: Request,
        onResponse: (ConfigResponse<String>) -> Unit,
        onFailure: (Throwable) -> Unit,
    ) {
        executor.execute {
            try {
                onResponse(execute(request))
            } catch (t: Throwable) {
                onFailure(t)
            }
        }
    }

    // Each call is one exchange; when authentication yields a new request it recurses with this
    // response as priorResponse, so repeated 401 replies form a linked list of prior responses.
    private fun executeNetwork(
        request: Request,
        priorResponse: ConfigResponse<String>?,
    ): ConfigResponse<String> {
        if (request.url.scheme == "https") {
            if (sslSocketFactory != null && trustManager != null) {
                SSLContext.getInstance("TLS").apply {
                    init(null, arrayOf(trustManager), SecureRandom())
                }
            }
        }
        // A new cookie manager is built on each call around the configured CookieStorage; with no
        // storage, no cookies are read or saved.
        val store = cookieJar?.let(::PersistentCookieStore)
        val manager = store?.let { CookieManager(it, CookiePolicy.ACCEPT_ORIGINAL_SERVER) }
        val connection = connectionFactory(request)

        connection.apply {
            doInput = true
            // Only POST and PUT enable output.
            doOutput = requestHasBody(request)
            instanceFollowRedirects = true
            requestMethod = request.method.verb
            // toInt keeps the low 32 bits of the Long, so timeouts up to Int.MAX_VALUE
            // milliseconds pass through unchanged.
            connectTimeout = this@HttpClientImpl.getConnectTimeout()
                .toInt()
            readTimeout = this@HttpClientImpl.getReadTimeout()
                .toInt()
            useCaches = true
            // Several values for one header become one comma-joined property, e.g. [a, b] becomes
            // "a,b".
            request
                .headers
                .entries
                .forEach { setRequestProperty(it.key, it.value.joinToString(",")) }
            // Cookie headers from the manager are set after the request headers, so they replace a
            // Cookie header of the same name given on the request.
            manager
                ?.get(url.toURI(), emptyMap())
                ?.forEach { (key, value) -> setRequestProperty(key, value.joinToString(",")) }
        }

        val body = request.body
        // Content-Length comes from the body's declared length, not from the bytes copied, and use
        // closes the body stream afterwards.
        if (body != null) {
            connection.setRequestProperty("Content-Length", body.contentLength.toString())
            body.stream.use { it.copyTo(connection.outputStream) }
        }

        val responseCode = connection.responseCode
        // A 2xx code fills body from inputStream; any other code fills errorBody from errorStream,
        // so at most one of the two is non-null.
        val success = responseCode in 200..299
        val response = ConfigResponse(
            code = responseCode,
            body = when {
                success -> readStream(connection.inputStream)
                else -> null
            },
            errorBody = when {
                !success -> readStream(connection.errorStream)
                else -> null
            },
            headers = HeaderMap().also { map ->
                connection
                    .headerFields
                    .toMap()
                    .forEach { (key, value) ->
                        if (key != null) {
                            // headerFields reports the status line under a null key, which is left
                            // out here.
                            map[key] = value
                        }
                    }
            },
            request = request,
            priorResponse = priorResponse,
        )

        // Cookies are saved under connection.url, which after followed redirects can be the final
        // URL rather than the requested one; expired cookies are then evicted.
        manager?.put(connection.url.toURI(), connection.headerFields)
        store?.evictExpired()
        // Example: a 401 whose authenticator returns a retry request sends it, and a 200 reply is
        // returned with the 401 as priorResponse; a null from the authenticator returns the 401
        // itself.
        return authenticateResponse(response)
            ?.let { executeNetwork(it, response) }
            ?: response
    }

    // Only a 401 consults the authenticator, and a null result stops further retries.
    private fun authenticateResponse(response: ConfigResponse<*>): Request? =
        when {
            response.code == 401 && authenticator != null -> authenticator.authenticate(response)
            else -> null
        }

    // A null stream, such as an absent errorStream, gives null; otherwise the whole stream is read
    // into one string and closed.
    private fun readStream(stream: InputStream?): String? {
        return when {
            stream != null -> {
                val strb = StringBuffer()
                // Line breaks are kept as sent. Decoding uses UTF-8.
                InputStreamReader(stream, Charsets.UTF_8).buffered().use { reader ->
                    strb.append(reader.readText())
                }
                strb.toString()
            }

            else -> null
        }
    }

    private fun requestHasBody(request: Request) = when (request.method) {
        HttpMethod.POST, HttpMethod.PUT -> true
        else -> false
    }

    // Removes any ConnectInterceptor already in the list, such as one copied from another client
    // by newBuilder, so exactly one remains and it sits last.
    private fun ensureConnectInterceptor() {
        interceptors.filterIsInstance<ConnectInterceptor>().forEach(interceptors::remove)
        interceptors += ConnectInterceptor()
    }

    // Never calls the rest of the chain, so interceptors placed after it would not run.
    inner class ConnectInterceptor : Interceptor {
        override fun proceed(chain: Interceptor.Chain): ConfigResponse<String> =
            executeNetwork(chain.request(), priorResponse = null)
    }

    // Fields left null here fall back to defaults in build.
    class Builder() : HttpClient.Builder {

        var connectTimeout: Long? = null
        var readTimeout: Long? = null
        val interceptors = mutableListOf<Interceptor>()
        var sslSocketFactory: SSLSocketFactory? = null
        var trustManager: X509TrustManager? = null
        private var cookieStorage: CookieStorage? = null
        private var authenticator: Authenticator? = null

        override fun setCookieStorage(cookieStore: CookieStorage?) {
            cookieStorage = cookieStore
        }

        override fun setAuthenticator(authenticator: Authenticator) {
            this.authenticator = authenticator
        }

        /**
         * Same as setAuthenticator, but returns the builder for chaining.
         */
        override fun authenticator(authenticator: Authenticator): HttpClient.Builder = apply { this.authenticator = authenticator }

        /**
         * Copies settings from an existing client, including its ConnectInterceptor, which the
         * next built client removes; the authenticator is not carried over.
         */
        constructor(
            httpClient: HttpClient,
        ) : this() {
            connectTimeout = httpClient.connectTimeout
            readTimeout = httpClient.readTimeout
            interceptors.addAll(httpClient.interceptors)
            sslSocketFactory = httpClient.sslSocketFactory
            trustManager = httpClient.trustManager
            cookieStorage = httpClient.cookieStorage
        }

        /**
         * Unset timeouts default to 15 seconds. A copy of this builder's interceptor list is
         * handed over, and the new client appends its ConnectInterceptor to that copy.
         */
        override fun build(): HttpClient = HttpClientImpl(
            connectTimeoutMillis = connectTimeout ?: 15_000,
            readTimeoutMillis = readTimeout ?: 15_000,
            interceptors = interceptors.toMutableList(),
            sslSocketFactory = sslSocketFactory,
            trustManager = trustManager,
            cookieJar = cookieStorage,
            authenticator = authenticator,
        )
    }
}
