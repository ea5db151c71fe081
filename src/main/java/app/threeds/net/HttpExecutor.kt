package app.threeds.net

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.ErrorMessage
import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.coroutines.suspendCoroutine
import okhttp3.OkHttpClient
import okhttp3.Response

internal class HttpExecutor(
    val httpClient: OkHttpClient,
    val serializer: JsonSerializer
) {

    /**
     * Asynchronously executes an HTTP request, and returns the deserialized response body.
     */
    @Throws(SDKRuntimeException::class, SDKProtocolException::class, ErrorMessage::class)
    suspend fun <T : ThreeDSObject> execute(request: ApiRequest<T>): T {
        // SocketTimeoutException is an IOException, so its catch must stay before the generic
        // IOException catch or timeouts would become runtime errors.
        try {
            val call = httpClient.newCall(request.toRequest())
            val response =
                suspendCoroutine<Response> { c -> call.enqueue(ResponseCallback(c)) }

            val body = readBody(response, request)
            // The status and errorCode check runs on the decrypted body, so an encrypted error
            // message is still detected.
            checkResponse(request, response.code, body)
            return serializer.fromBytes(body, request.responseType)
        } catch (e: SocketTimeoutException) {
            throw SDKProtocolException.transactionTimedOut(e)
        } catch (e: IOException) {
            throw SDKRuntimeException("Request failed: ${e.message}.", e)
        }
    }

    /**
     * Reads the data of response body into a byte array. If the response is detected to be
     * JOSE content by its "Content-Type" header, the request decrypts the data and the plain
     * JSON data is returned instead.
     *
     * If this is not the case, the returned byte array will contain the un-decrypted data.
     *
     * @param response the OkHttp's Response object.
     * @param request the request that was made.
     * @return a byte array containing a body of the response.
     */
    @SuppressWarnings("ThrowsCount", "TooGenericExceptionCaught")
    fun <T : ThreeDSObject> readBody(response: Response, request: ApiRequest<T>): ByteArray {
        // A missing body is treated as empty bytes; an empty body with a 2xx code then reaches
        // deserialization.
        val data = response.body?.bytes() ?: byteArrayOf()
        if (!response.isJose) {
            return data
        }

        // A jose response for a request that cannot decrypt is an error, since the raw JWE text
        // cannot be parsed as JSON.
        return when (request) {
            is ResponseDecrypter -> request.decryptText(String(data)).toByteArray()
            else -> throw SDKRuntimeException(
                "${request.javaClass.simpleName} must implement ${ResponseDecrypter::class.java.simpleName}."
            )
        }
    }

    /**
     * Checks whether response code lies in success range (200-299), this method will
     * throw [SDKRuntimeException] else if status code is outside this range.
     *
     * A successful response that contains an `errorCode` is thrown as an [ErrorMessage],
     * unless the request is an [ErrorMessageRequest].
     *
     * @param request the current API request.
     * @param code the response code.
     * @param response the contents of the response.
     */
    @Throws(SDKRuntimeException::class, ErrorMessage::class, SDKProtocolException::class)
    @SuppressWarnings("ThrowsCount")
    fun checkResponse(request: ApiRequest<*>, code: Int, response: ByteArray) {
        // A successful status code may still carry an `ErrorMessage` in its body.
        if (code in 200..299 && !hasErrorCode(response)) return

        // Reached either for a non-2xx code or for a 2xx body carrying errorCode.
        val contents = String(response)

        when (code) {
            in 200..299 -> Unit
            in 300..399 -> throw SDKRuntimeException("Redirection is not allowed: $contents")
            in 400..499 -> throw SDKRuntimeException("Client error: $contents")
            in 500..599 -> throw SDKRuntimeException("Server error: $contents")
            else -> throw SDKRuntimeException("Unexpected error: $contents")
        }

        // For an ErrorMessageRequest the error body is the expected result, so it is returned to
        // execute for deserialization instead of thrown.
        if (request is ErrorMessageRequest) return

        throw serializer.fromBytes<ErrorMessage>(response, ErrorMessage::class.java)
    }

    /**
     * Returns `true` if the parsed response data contains the JSON field `errorCode`
     * that belongs to the standard 3DS errors.
     */
    fun hasErrorCode(response: ByteArray): Boolean {
        // Any parse failure, such as a non-JSON body, counts as having no errorCode, so such
        // bodies pass as success.
        return try {
            serializer.toMap(response).containsKey("errorCode")
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns `true` when this [Response] is encrypted, indicated by its "Content-Type" header.
     */
    val Response.isJose
        @Suppress("NestedBlockDepth")
        get() = header("Content-Type")?.contains("jose", ignoreCase = true) ?: false
}
