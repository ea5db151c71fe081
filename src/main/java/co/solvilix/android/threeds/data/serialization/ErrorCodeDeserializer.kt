/*
 * Translates the errorCode string of an error message into an ErrorCode, covering the listed codes
 * in the 100, 200, 300 and 400 groups. This reader never throws for unrecognised input. Anything
 * not listed becomes UnknownError carrying the raw text.
 */
package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.models.ErrorCode
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

/**
 * A custom deserializer class that handles the deserialization from json to [ErrorCode].
 */
class ErrorCodeDeserializer : JsonDeserializer<ErrorCode>() {
    override fun deserialize(jp: JsonParser?, ctxt: DeserializationContext?): ErrorCode {
        val codec = jp?.codec
        val rootTree = if (jp != null && codec != null) codec.readTree<JsonNode>(jp) else null
        // A missing parser, an absent node, or a non-string node such as the number 101 all give
        // an empty string here. That empty string ends up as UnknownError.
        val errorCodeStr = rootTree?.textValue().orEmpty()

        // Matching uses the exact text, so "0101" or "101 " also fall through to UnknownError.
        return when (errorCodeStr) {
            "101" -> ErrorCode.InvalidMessage
            "102" -> ErrorCode.MessageVersionNotSupport
            "103" -> ErrorCode.SentMessagesLimitExceeded
            "201" -> ErrorCode.DataMissing
            "202" -> ErrorCode.CriticalMessageExtensionNotRecognised
            "203" -> ErrorCode.InvalidFormat
            "204" -> ErrorCode.DuplicateData
            "301" -> ErrorCode.TransactionIdNotRecognised
            "302" -> ErrorCode.DataDecryptionFailure
            "303" -> ErrorCode.AccessDenied
            "304" -> ErrorCode.IsoCodeInvalid
            "305" -> ErrorCode.TransactionDataNotValid
            "306" -> ErrorCode.MccNotValid
            "307" -> ErrorCode.SerialNumberNotValid
            "402" -> ErrorCode.TransactionTimedOut
            "403" -> ErrorCode.TransientSystemFailure
            "404" -> ErrorCode.PermanentSystemFailure
            "405" -> ErrorCode.SystemConnectionFailure
            else -> ErrorCode.UnknownError(errorCodeStr)
        }
    }
}
