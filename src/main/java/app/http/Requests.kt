package app.http

/** A response of the SDK's HTTP client. */
typealias Response<T> = ConfigResponse<T>

/** Builds a request with the builder block. */
fun request(block: Request.Builder.() -> Unit): Request = Request.Builder().apply(block).build()

/** Makes the request's body a multipart form built by the block. */
fun Request.Builder.multipart(block: StreamBody.Builder.MultipartBuilder.() -> Unit) {
    body(StreamBody.Builder.MultipartBuilder().apply(block).build())
}

/** Makes the request's body a form (application/x-www-form-urlencoded) built by the block. */
fun Request.Builder.form(block: FormBody.Builder.() -> Unit) {
    body(FormBody.Builder().apply(block).build())
}
