package app.threeds.net

import app.threeds.toRequest
import co.solvilix.android.threeds.events.ErrorMessage
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Represents an API request for [ErrorMessage].
 *
 * [HttpExecutor] checks for this type so that an [ErrorMessage] returned for it is not thrown.
 */
internal data class ErrorMessageRequest(
    override val method: HttpMethod,
    override val path: HttpUrl,
    val contentType: MediaType,
    override val payload: RequestBody,
    override val responseType: Class<ErrorMessage>,
    val secureChannel: SecureChannel
) : ApiRequest<ErrorMessage>, ResponseDecrypter {

    /**
     * An ErrorMessage reply may also arrive encrypted, so it is decrypted through the same secure
     * channel as challenge responses.
     */
    override fun decryptText(encryptedData: String): String {
        return secureChannel.decryptJson(encryptedData).toString()
    }

    override fun toRequest() = toRequest(this)
}
