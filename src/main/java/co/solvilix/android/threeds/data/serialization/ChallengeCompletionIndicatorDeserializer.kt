/*
 * Maps the challengeCompletionInd string "Y" or "N" to a ChallengeCompletionIndicator. It throws
 * SDKProtocolException when the value is absent or is any other text.
 */
package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.errors.SDKProtocolException
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

internal class ChallengeCompletionIndicatorDeserializer : JsonDeserializer<ChallengeCompletionIndicator>() {
    override fun deserialize(jp: JsonParser?, ctxt: DeserializationContext?): ChallengeCompletionIndicator? {
        val codec = jp?.codec
        val rootTree = if (jp != null && codec != null) codec.readTree<JsonNode>(jp) else null
        // Jackson's textValue gives null for a non-string node, so a JSON boolean or number is
        // treated like an absent field.
        val challengeCompletionIndicatorStr = rootTree?.textValue().orEmpty()

        if (challengeCompletionIndicatorStr.isBlank()) throw SDKProtocolException.dataMissing("challengeCompletionInd")

        // Matching is exact and case-sensitive. Lowercase "y" fails here with an invalid-format
        // error, and its cause names the unexpected value.
        return when (challengeCompletionIndicatorStr) {
            "Y" -> ChallengeCompletionIndicator.CHALLENGE_COMPLETED
            "N" -> ChallengeCompletionIndicator.CHALLENGE_NOT_COMPLETED
            else -> throw SDKProtocolException.invalidFormat(
                "challengeCompletionInd",
                IllegalArgumentException("Unexpected $challengeCompletionIndicatorStr value.")
            )
        }
    }
}
