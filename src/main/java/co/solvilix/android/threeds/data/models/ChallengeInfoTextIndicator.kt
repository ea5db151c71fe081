/*
 * Says whether the challenge information text is shown, as Y or N; reading uses
 * ChallengeInfoTextIndicatorDeserializer and writing emits the JsonProperty letter.
 */
package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.serialization.ChallengeInfoTextIndicatorDeserializer
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@Suppress("EnumEntryName")
@JsonDeserialize(using = ChallengeInfoTextIndicatorDeserializer::class)
internal enum class ChallengeInfoTextIndicator(val value: String) {
    @JsonProperty("Y") DISPLAY("Y"),
    @JsonProperty("N") DO_NOT_DISPLAY("N");
}
