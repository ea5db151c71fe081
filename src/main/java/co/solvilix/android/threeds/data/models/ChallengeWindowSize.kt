/*
 * Enumerates challenge window sizes by two-digit code: four named dimensions plus full screen,
 * mapped to JSON through JsonProperty.
 */
package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

@Suppress("EnumEntryName")
internal enum class ChallengeWindowSize(val value: String) {
    @JsonProperty("01") WINDOW_SIZE_250_X_400("01"),
    @JsonProperty("02") WINDOW_SIZE_390_X_400("02"),
    @JsonProperty("03") WINDOW_SIZE_500_X_600("03"),
    @JsonProperty("04") WINDOW_SIZE_600_X_400("04"),
    @JsonProperty("05") FULL_SCREEN("05");
}
