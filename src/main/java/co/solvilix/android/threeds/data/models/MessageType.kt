package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.serialization.MessageTypeDeserializer
import com.fasterxml.jackson.annotation.JsonValue
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * The 3-D Secure message types. Read through MessageTypeDeserializer, which rejects unlisted
 * values, and written as the protocol code in [value].
 */
@JsonDeserialize(using = MessageTypeDeserializer::class)
enum class MessageType(@get:JsonValue val value: String) {
    /**
     * Renaming a constant changes neither the JSON nor toString(), but changing a value changes
     * both.
     */
    AUTHENTICATION_REQUEST("AReq"),
    AUTHENTICATION_RESPONSE("ARes"),
    CHALLENGE_REQUEST("CReq"),
    CHALLENGE_RESPONSE("CRes"),
    ERROR("Erro"),
    PREPARATION_REQUEST("PReq"),
    PREPARATION_RESPONSE("PRes"),
    RESULT_REQUEST("RReq"),
    RESULT_RESPONSE("RRes"),
    /**
     * These two codes begin in lowercase and must be kept as written.
     */
    PROPRIETARY_AUTHENTICATION_REQUEST("pArq"),
    PROPRIETARY_AUTHENTICATION_RESPONSE("pArs");

    /**
     * The protocol code, so that Equal("CRes") on a messageType field compares against the code
     * and error texts show the code rather than the constant name.
     */
    override fun toString(): String = value
}
