package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.serialization.ErrorCodeDeserializer
import com.fasterxml.jackson.annotation.JsonValue
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * The 3-D Secure error codes. Read through ErrorCodeDeserializer, which never fails (unlisted codes
 * become [UnknownError]), and written as the code string in [value].
 */
@JsonDeserialize(using = ErrorCodeDeserializer::class)
sealed class ErrorCode(@get:JsonValue open val value: String) {
    /**
     * The first digit groups the codes: 1xx message, 2xx data, 3xx transaction, 4xx system.
     */
    object InvalidMessage : ErrorCode("101")
    object MessageVersionNotSupport : ErrorCode("102")
    object SentMessagesLimitExceeded : ErrorCode("103")
    object DataMissing : ErrorCode("201")
    object CriticalMessageExtensionNotRecognised : ErrorCode("202")
    object InvalidFormat : ErrorCode("203")
    object DuplicateData : ErrorCode("204")
    object TransactionIdNotRecognised : ErrorCode("301")
    object DataDecryptionFailure : ErrorCode("302")
    object AccessDenied : ErrorCode("303")
    object IsoCodeInvalid : ErrorCode("304")
    object TransactionDataNotValid : ErrorCode("305")
    object MccNotValid : ErrorCode("306")
    object SerialNumberNotValid : ErrorCode("307")
    /**
     * ChallengeRepository.sendErrorMessage does not report this code as a protocol error, since a
     * time-out is reported elsewhere.
     */
    object TransactionTimedOut : ErrorCode("402")
    object TransientSystemFailure : ErrorCode("403")
    object PermanentSystemFailure : ErrorCode("404")
    object SystemConnectionFailure : ErrorCode("405")

    /**
     * Any other code, kept as received; a data class so two unknown errors with the same code are
     * equal like the objects above.
     */
    data class UnknownError(override val value: String) : ErrorCode(value)
}
