package app.http

/**
 * An HTTP response: status code, the body (2xx, possibly deserialized) or the raw error body,
 * headers, the request it answers and the response that led to a retry.
 */
class ConfigResponse<T>(
    val code: Int,
    val body: T?,
    val errorBody: String?,
    val headers: Map<String, List<String>>,
    val request: Request,
    val priorResponse: ConfigResponse<String>?,
) {
    val status: Int
        get() = code

    /** The error body, or the status code when there is none. */
    val message: String
        get() = errorBody ?: "HTTP $code"

    /** The answer's text: the body of a 2xx answer, else the error body. */
    val receipt: String?
        get() = (body as? String) ?: errorBody

    val isSuccessful: Boolean
        get() = code in 200..299
}
