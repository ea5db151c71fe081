package app.threeds.net

import app.threeds.toRequest
import co.solvilix.android.threeds.data.AuthenticationResponse
import co.solvilix.android.threeds.parameters.AuthenticationParameters
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Represents an `AReq` message that will be sent to the 3DS server.
 */
internal data class AuthenticationRequest(
    val threeDsServerUrl: String,
    val parameters: AuthenticationParameters
) : ApiRequest<AuthenticationResponse> {

    /**
     * The media type of the HTTP request body.
     */
    val contentType = ApiRequest.jsonType

    /**
     * The whole server URL is parsed here; a malformed URL throws when this request is constructed
     * rather than when it is sent.
     */
    override val path = threeDsServerUrl.toHttpUrl()

    override val method = HttpMethod.POST

    /**
     * The body is serialized once at construction, so later changes to parameters objects are not
     * reflected in the payload.
     */
    override val payload = JsonSerializer().toBytes(parameters).toRequestBody(contentType)

    override val responseType = AuthenticationResponse::class.java

    override fun toRequest() = toRequest(this)
}
