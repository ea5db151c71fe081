/*
 * Maps the messageType string of a protocol message to a MessageType. Blank values are rejected as
 * missing data, and unknown names as an invalid message.
 */
package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.errors.SDKProtocolException
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

internal class MessageTypeDeserializer : JsonDeserializer<MessageType>() {
    override fun deserialize(jp: JsonParser?, ctxt: DeserializationContext?): MessageType {
        val codec = jp?.codec
        val rootTree = if (jp != null && codec != null) codec.readTree<JsonNode>(jp) else null
        val messageTypeStr = rootTree?.textValue().orEmpty()

        // A number or other non-string node counts as blank here, because textValue gives null for
        // it.
        if (messageTypeStr.isBlank()) throw SDKProtocolException.dataMissing("messageType")

        // Names are case-sensitive, so "areq" or "AREQ" reach the invalid-message branch. The
        // error message is spelled "Erro", and both proprietary types start with a lowercase "p".
        return when (messageTypeStr) {
            "AReq" -> MessageType.AUTHENTICATION_REQUEST
            "ARes" -> MessageType.AUTHENTICATION_RESPONSE
            "CReq" -> MessageType.CHALLENGE_REQUEST
            "CRes" -> MessageType.CHALLENGE_RESPONSE
            "Erro" -> MessageType.ERROR
            "PReq" -> MessageType.PREPARATION_REQUEST
            "PRes" -> MessageType.PREPARATION_RESPONSE
            "RReq" -> MessageType.RESULT_REQUEST
            "RRes" -> MessageType.RESULT_RESPONSE
            "pArq" -> MessageType.PROPRIETARY_AUTHENTICATION_REQUEST
            "pArs" -> MessageType.PROPRIETARY_AUTHENTICATION_RESPONSE
            else -> throw SDKProtocolException.invalidMessage("messageType")
        }
    }
}
