/*
 * Turns the acsUiType JSON string into an ACSUiType. It parses the string as an integer and maps 1
 * through 5 to the five interface kinds. Every other outcome throws SDKProtocolException.
 */
package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.errors.SDKProtocolException
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

internal class ACSUiTypeDeserializer : JsonDeserializer<ACSUiType>() {
    override fun deserialize(jp: JsonParser?, ctxt: DeserializationContext?): ACSUiType {
        val codec = jp?.codec
        // With no parser or codec the tree is null. The blank check below then reports the field
        // as missing.
        val rootTree = if (jp != null && codec != null) codec.readTree<JsonNode>(jp) else null
        val acsUiTypeValueStr = rootTree?.textValue().orEmpty()

        if (acsUiTypeValueStr.isBlank()) throw SDKProtocolException.dataMissing("acsUiType")

        val acsUiTypeValue = try {
            // Surrounding spaces, or a value beyond Int range such as "99999999999", fail here as
            // invalid format. A leading zero is accepted, so "07" parses to 7.
            Integer.parseInt(acsUiTypeValueStr)
        } catch (err: NumberFormatException) {
            throw SDKProtocolException.invalidFormat("acsUiType", err)
        }

        // Rejected values keep the invalid-format error but get a copy with a range-specific
        // message. For example, "85" falls in 80..99, while 0 and negatives reach else.
        return when (acsUiTypeValue) {
            1 -> ACSUiType.TEXT
            2 -> ACSUiType.SINGLE_SELECT
            3 -> ACSUiType.MULTI_SELECT
            4 -> ACSUiType.OOB
            5 -> ACSUiType.HTML
            in 6..79 -> throw SDKProtocolException.invalidFormat("acsUiType").copy(message = "acsUiType value was reserved for EMVCo future use.")
            in 80..99 -> throw SDKProtocolException.invalidFormat("acsUiType").copy(message = "acsUiType value was reserved for DS use.")
            else -> throw SDKProtocolException.invalidFormat("acsUiType").copy(message = "acsUiType was invalided from receiving message.")
        }
    }
}
