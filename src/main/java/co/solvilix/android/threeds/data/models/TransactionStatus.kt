package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The transStatus of a completed challenge. A value outside this list is read as null, because the
 * serializer maps unknown enum values to null.
 */
@Suppress("EnumEntryName")
enum class TransactionStatus(val value: String) {
    /**
     * JSON reads and writes the JsonProperty names, not the constant names; keep each equal to
     * value.
     */
    @JsonProperty("Y") AUTHENTICATED("Y"),
    @JsonProperty("N") NOT_AUTHENTICATED("N"),
    @JsonProperty("U") UNABLE_TO_AUTHENTICATE("U"),
    @JsonProperty("A") ATTEMPTS_PROCESSING_PERFORMED("A"),
    @JsonProperty("C") CHALLENGE_REQUIRED("C"),
    @JsonProperty("D") DECOUPLED_AUTHENTICATION_CONFIRMED("D"),
    @JsonProperty("R") REJECTED("R"),
    @JsonProperty("I") INFORMATIONAL_ONLY("I");
}
