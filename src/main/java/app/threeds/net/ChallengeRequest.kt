/*
 * Describes one challenge request: the executor sends its prebuilt body to its URL and, for a JOSE
 * response, calls decryptText so the secure channel yields plain JSON to read as
 * ChallengeResponse.
 */
package app.threeds.net

import app.threeds.toRequest
import co.solvilix.android.threeds.data.ChallengeResponse
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.RequestBody

internal data class ChallengeRequest(
    override val method: HttpMethod,
    override val path: HttpUrl,
    val contentType: MediaType,
    override val payload: RequestBody,
    override val responseType: Class<ChallengeResponse>,
    val secureChannel: SecureChannel
) : ApiRequest<ChallengeResponse>, ResponseDecrypter {

    override fun decryptText(encryptedData: String): String {
        // The decrypted JSONObject is turned back into JSON text, which readBody converts to bytes
        // for the serializer.
        return secureChannel.decryptJson(encryptedData).toString()
    }

    override fun toRequest() = toRequest(this)
}
