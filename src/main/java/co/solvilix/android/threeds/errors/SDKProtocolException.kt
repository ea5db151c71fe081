/*
 * Carries a protocol failure as an exception that pairs an ErrorCode with a fixed description and
 * a detail string, built through the companion factories rather than the constructor. Each factory
 * fixes the code and the description. Three of them (invalidMessage, dataMissing, invalidFormat)
 * fold an optional property name into the detail, and five accept a cause. Because it is a data
 * class, two instances with equal code, texts, cause and message compare equal.
 */
package co.solvilix.android.threeds.errors

import co.solvilix.android.threeds.data.models.ErrorCode

/**
 * Exception() receives no arguments; message and cause come from overriding the Throwable
 * properties, so getMessage and getCause return the constructor values.
 */
data class SDKProtocolException(
    val errorCode: ErrorCode,
    val errorDescription: String,
    val errorDetail: String,
    override val cause: Throwable? = null,
    override val message: String? = cause?.message ?: errorDescription
) : Exception() {

    /**
     * Every factory returns a new instance and throws nothing, so the caller decides whether to
     * throw it.
     */
    companion object {

        /**
         * With property "acsURL" the detail becomes "Invalid acsURL."; with null it falls back to
         * the generic sentence, while the description stays fixed either way.
         */
        fun invalidMessage(property: String? = null, cause: Throwable? = null): SDKProtocolException = SDKProtocolException(
            ErrorCode.InvalidMessage,
            "Message not recognised.",
            property?.let { "Invalid $it." } ?: "Invalid Message for the receiving component.",
            cause = cause
        )

        fun messageVersionNotSupport(): SDKProtocolException = SDKProtocolException(
            ErrorCode.MessageVersionNotSupport,
            "Message Version Number received is not valid for the receiving component.",
            "Message Version is not supported."
        )

        fun sentMessagesLimitExceeded(): SDKProtocolException = SDKProtocolException(
            ErrorCode.SentMessagesLimitExceeded,
            "Exceeded maximum number of PReq messages sent to the DS.",
            "Sent messages limit exceeded."
        )

        /**
         * The property name leads the detail, so "sdkAppID" gives "sdkAppID is missing."; the name
         * is inserted as given, without any check.
         */
        fun dataMissing(property: String? = null, cause: Throwable? = null): SDKProtocolException = SDKProtocolException(
            ErrorCode.DataMissing,
            "A required element is missing from the message.",
            property?.let { "$it is missing." } ?: "A required element is missing.",
            cause = cause
        )

        fun criticalMessageExtensionNotRecognised(): SDKProtocolException = SDKProtocolException(
            ErrorCode.CriticalMessageExtensionNotRecognised,
            "Critical message extension not recognised.",
            "ID of critical Message Extension was not recognised."
        )

        /**
         * A fixed phrase follows the property, so "amount" gives "amount invalid data element is
         * detected."; null yields "Invalid formatted message.".
         */
        fun invalidFormat(property: String? = null, cause: Throwable? = null): SDKProtocolException = SDKProtocolException(
            ErrorCode.InvalidFormat,
            "Data element not in the required format or value is invalid.",
            property?.let { "$it invalid data element is detected." } ?: "Invalid formatted message.",
            cause = cause
        )

        fun duplicateData(): SDKProtocolException = SDKProtocolException(
            ErrorCode.DuplicateData,
            "Valid data element presents more than once in the message.",
            "Duplicate data element."
        )

        fun transactionIdNotRecognised(): SDKProtocolException = SDKProtocolException(
            ErrorCode.TransactionIdNotRecognised,
            "Transaction ID received is not valid for the receiving component.",
            "The Transaction ID received was invalid."
        )

        /**
         * Only the cause varies here; when it carries a message, that message replaces the
         * description as the exception message.
         */
        fun dataDecryptionFailure(cause: Throwable? = null): SDKProtocolException = SDKProtocolException(
            ErrorCode.DataDecryptionFailure,
            "Data could not be decrypted by the receiving system due to technical or other reason.",
            "Data could not be decrypted.",
            cause = cause
        )

        fun accessDenied(): SDKProtocolException = SDKProtocolException(
            ErrorCode.AccessDenied,
            "Access denied, invalid endpoint.",
            "Access denied, invalid endpoint."
        )

        fun isoCodeInvalid(): SDKProtocolException = SDKProtocolException(
            ErrorCode.IsoCodeInvalid,
            "ISO code not valid.",
            "ISO code not valid."
        )

        fun transactionDataNotValid(): SDKProtocolException = SDKProtocolException(
            ErrorCode.TransactionDataNotValid,
            "Transaction data not valid.",
            "Transaction data not valid."
        )

        fun mccNotValid(): SDKProtocolException = SDKProtocolException(
            ErrorCode.MccNotValid,
            "Merchant Category Code (MCC) not valid for Payment System.",
            "Invalid MCC received in the AReq message."
        )

        fun serialNumberNotValid(): SDKProtocolException = SDKProtocolException(
            ErrorCode.SerialNumberNotValid,
            "Serial Number not valid.",
            "Invalid Serial number."
        )

        /**
         * Same pattern as the decryption factory: without a cause, message equals "Transaction
         * timed-out.".
         */
        fun transactionTimedOut(cause: Throwable? = null): SDKProtocolException = SDKProtocolException(
            ErrorCode.TransactionTimedOut,
            "Transaction timed-out.",
            "Timeout expiry reached for the transaction.",
            cause = cause
        )

        /**
         * This factory and the two after it take no arguments and reuse one sentence for both
         * description and detail, so their message is always that sentence.
         */
        fun transientSystemFailure(): SDKProtocolException = SDKProtocolException(
            ErrorCode.TransientSystemFailure,
            "Transient system failure.",
            "Transient system failure."
        )

        fun permanentSystemFailure(): SDKProtocolException = SDKProtocolException(
            ErrorCode.PermanentSystemFailure,
            "Permanent system failure.",
            "Permanent system failure."
        )

        fun systemConnectionFailure(): SDKProtocolException = SDKProtocolException(
            ErrorCode.SystemConnectionFailure,
            "System connection failure.",
            "System connection failure."
        )
    }
}
