/*
 * Sends payment requests asynchronously over HTTP and reports the outcome to a
 * PaymentService.Callback. Both operations turn a path or key into the target URL through the
 * session's tokenFor, then POST the data. connect sends a UTF-8 string body, while transferFile
 * sends a single multipart part carrying the file. Responses and failures both go through a
 * ResponseCallback, which invalidates the session on server errors before reporting.
 */
package app.network

import app.http.Body
import app.http.ContentType
import app.http.HttpClient
import app.http.HttpMethod
import app.http.Response
import app.http.Url
import app.http.multipart
import app.http.request
import net.ixrino.PaymentService
import net.ixrino.Session
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

internal class ApiClient(private val urlBuilder: Session, private val executor: HttpClient) :
    PaymentService {

    override fun connect(path: String, payload: String, listener: PaymentService.Callback) {
        val responseCallback = ResponseCallback(urlBuilder, listener)
        executor.executeAsync({
            request {
                url(Url.parse(urlBuilder.tokenFor(path)))
                method(HttpMethod.POST)
                body(object : Body {
                    private val type = ContentType.defaultType()
                    // The length counts UTF-8 bytes, not characters, so "é" counts as 2. getStream
                    // encodes the text again on every call, which lets the body be read more than
                    // once.
                    private val length = payload.toByteArray(Charsets.UTF_8).size.toLong()

                    override fun getContentType(): ContentType = type

                    override fun getStream(): InputStream =
                        ByteArrayInputStream(payload.toByteArray(Charsets.UTF_8))

                    override fun getContentLength(): Long = length
                })
            }
        }, responseCallback::onResponse, responseCallback::onFailure)
    }

    override fun transferFile(fileKey: String, referenceId: String, attachment: File, mimeType: String, fileName: String, listener: PaymentService.Callback) {
        val responseCallback = ResponseCallback(urlBuilder, listener)
        executor.executeAsync({
            request {
                url(Url.parse(urlBuilder.tokenFor(fileKey)))
                method(HttpMethod.POST)
                multipart {
                    addPart {
                        it.setName(referenceId)
                        it.setFile(attachment)
                        it.setFileName(fileName)
                        // The charset is fixed to UTF-8 whatever mimeType is passed in.
                        it.setContentType(ContentType(mimeType, Charset.forName("UTF-8")))
                    }
                }
            }
        }, responseCallback::onResponse, responseCallback::onFailure)
    }

    internal class ResponseCallback(private val cache: Session, private val listener: PaymentService.Callback) {

        fun onResponse(response: Response<String>) {
            // Any 5xx code, such as 503, invalidates the session. The response is still handed to
            // onSuccess, wrapped together with the session, and 4xx codes leave the session
            // untouched.
            if (response.code in 500..599) {
                cache.invalidate()
            }
            listener.onSuccess(CachedResultAdapter(cache, response))
        }

        /**
         * Only an IOException reaches the listener's onError. Any other throwable is rethrown out
         * of this callback to the executor.
         */
        fun onFailure(th: Throwable) {
            when (th) {
                is IOException -> listener.onError(th)
                else -> throw th
            }
        }
    }
}
