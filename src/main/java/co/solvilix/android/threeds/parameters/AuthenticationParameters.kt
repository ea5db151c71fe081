/*
 * Bundles an authentication request and device information into one object that Jackson
 * serializes, and marks it as an authentication request message.
 */
package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.ThreeDSParameters
import co.solvilix.android.threeds.data.models.MessageType
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Authentication Parameters
 */
data class AuthenticationParameters(
    @JsonProperty("areq") val areq: AReq,
    @JsonProperty("device_info") val deviceInfo: Map<String, Any>
) : ThreeDSParameters, ThreeDSObject {

    /**
     * Fixed per instance and ignored by Jackson, so it never appears in the JSON.
     */
    @JsonIgnore
    override val messageType: MessageType = MessageType.AUTHENTICATION_REQUEST

    @JsonIgnore
    override val messageVersion: String = ""

    /**
     * Not a constructor argument, yet still serialized, so each payload carries this constant.
     */
    @JsonProperty("device_type")
    val deviceType: String = "Android"

    /**
     * Every field defaults to null, so an AReq can be built from any subset.
     */
    data class AReq(
        val sdkAppID: String? = null,
        val sdkEphemPubKey: EphemPubKey? = null,
        val sdkTransID: String? = null,
        val sdkMaxTimeout: Int? = null
    )
}
