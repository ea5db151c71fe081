/*
 * Enumerates why a challenge was cancelled, each with a two-digit code; with no custom
 * deserializer set, Jackson both writes and reads these through the matching JsonProperty names.
 */
package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

@Suppress("EnumEntryName")
internal enum class ChallengeCancelSource(val value: String) {
    @JsonProperty("01") CARDHOLDER_CANCEL("01"),
    @JsonProperty("02") FUTURE_RESERVED("02"),
    @JsonProperty("03") DECOUPLE_AUTHENTICATION_TRANSACTION_TIME_OUT("03"),
    @JsonProperty("04") ACS_OTHER_TRANSACTION_TIME_OUT("04"),
    @JsonProperty("05") ACS_FIRST_CREQ_TRANSACTION_TIME_OUT("05"),
    @JsonProperty("06") TRANSACTION_ERROR("06"),
    @JsonProperty("07") UNKNOWN("07"),
    @JsonProperty("08") SDK_TRANSACTION_TIME_OUT("08");
}
