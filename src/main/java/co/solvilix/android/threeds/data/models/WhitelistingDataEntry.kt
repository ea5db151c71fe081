package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The cardholder's answer to the ACS's whitelisting question, sent in the CReq.
 */
@Suppress("EnumEntryName")
enum class WhitelistingDataEntry(val value: String) {
    /**
     * JsonProperty writes "Y" or "N"; keep each equal to value.
     */
    @JsonProperty("Y") WHITELISTED("Y"),
    @JsonProperty("N") NOT_WHITELISTED("N");
}
