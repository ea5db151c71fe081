package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.data.models.MessageType
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Specifies the AuthenticationResponse object that is the response to
 * the AuthenticationRequest object (AReq).
 *
 * @property status identifies whether 3-D Secure authentication was done.
 * @property areq the AuthenticationRequest data of the transaction.
 * @property ares the AuthenticationResponse data of the transaction.
 */
data class AuthenticationResponse(
    val status: AuthenticationStatus,
    val areq: AReq?,
    val ares: ARes?
) : ThreeDSObject {

    /**
     * Each constant's value must match its JsonProperty name, so the serialized form and the value
     * string stay the same.
     */
    enum class AuthenticationStatus(val value: String) {
        @JsonProperty("success")
        SUCCESS("success"),

        @JsonProperty("failed")
        FAILED("failed"),

        /**
         * "challenge_v1" represents a challenge that needs to be done in the 3DS 1.0 way.
         */
        @JsonProperty("challenge_v1")
        CHALLENGE_V1("challenge_v1"),

        /**
         * Challenge must be performed with the ACS.
         */
        @JsonProperty("challenge")
        CHALLENGE("challenge")
    }

    /**
     * Fixed for every instance, so the message type never depends on the parsed content.
     */
    override val messageType = MessageType.AUTHENTICATION_RESPONSE

    /**
     * Always empty because this response is not a versioned 3DS protocol message; the ARes carries
     * its own messageVersion.
     */
    override val messageVersion = ""

    data class AReq(
        val sdkReferenceNumber: String
    )

    /**
     * Only acsSignedContent may be missing from the JSON; the other fields are required to build
     * an ARes.
     */
    data class ARes(
        val messageVersion: String,
        val threeDSServerTransID: String,
        val acsTransID: String,
        val sdkTransID: String,
        /**
         * The signed content from the ACS, if present.
         */
        val acsSignedContent: String? = null
    )
}
