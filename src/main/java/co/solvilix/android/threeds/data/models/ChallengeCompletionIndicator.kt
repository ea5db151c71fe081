/*
 * Marks whether a challenge finished, as Y or N; reading uses
 * ChallengeCompletionIndicatorDeserializer and writing emits the JsonProperty letter.
 */
package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.serialization.ChallengeCompletionIndicatorDeserializer
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonDeserialize(using = ChallengeCompletionIndicatorDeserializer::class)
internal enum class ChallengeCompletionIndicator(val value: String) {
    @JsonProperty("Y") CHALLENGE_COMPLETED("Y"),
    @JsonProperty("N") CHALLENGE_NOT_COMPLETED("N");
}
