/*
 * Maps the challengeInfoTextIndicator string "Y" or "N" to display or do-not-display. It throws
 * SDKProtocolException for anything else.
 */
package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.models.ChallengeInfoTextIndicator
import co.solvilix.android.threeds.errors.SDKProtocolException
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

internal class ChallengeInfoTextIndicatorDeserializer : JsonDeserializer<ChallengeInfoTextIndicator>() {
    override fun deserialize(jp: JsonParser?, ctxt: DeserializationContext?): ChallengeInfoTextIndicator? {
        val codec = jp?.codec
        val rootTree = if (jp != null && codec != null) codec.readTree<JsonNode>(jp) else null
        val challengeInfoTextIndicatorStr = rootTree?.textValue().orEmpty()

        // A blank, absent or non-string value is reported as invalid format rather than as missing
        // data.
        if (challengeInfoTextIndicatorStr.isBlank()) throw SDKProtocolException.invalidFormat("challengeInfoTextIndicator")

        // Any other non-blank text is reported as an invalid message instead, including lowercase
        // "y".
        return when (challengeInfoTextIndicatorStr) {
            "Y" -> ChallengeInfoTextIndicator.DISPLAY
            "N" -> ChallengeInfoTextIndicator.DO_NOT_DISPLAY
            else -> throw SDKProtocolException.invalidMessage("challengeInfoTextIndicator")
        }
    }
}
