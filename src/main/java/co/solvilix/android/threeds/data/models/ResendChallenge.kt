package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Sent in the CReq when the cardholder asks the ACS to send the challenge again.
 */
@Suppress("EnumEntryName")
internal enum class ResendChallenge(val value: String) {
    /**
     * JsonProperty writes "Y"; value holds the same code.
     */
    @JsonProperty("Y") RESEND("Y");
}
