/*
 * Validates a message extension when invoked. It first rejects the extension if any data value's
 * string form is too long. It then rejects every extension flagged critical, so an over-long
 * critical extension reports the format error.
 */
package co.solvilix.android.threeds.data.conditional

import co.solvilix.android.threeds.data.models.MessageExtension
import co.solvilix.android.threeds.errors.SDKProtocolException

internal class MessageExtensionConditional(override val data: MessageExtension) : Conditionable<MessageExtension> {

    @Throws(SDKProtocolException::class)
    override operator fun invoke() {
        // Null data counts as empty and passes; a value whose string is 8060 characters fails,
        // while one of 8059 passes.
        val fieldsOverLimits = data.data
            ?.filterValues { it.toString().length > MAX_DATA_LENGTH }
            .orEmpty()

        if (fieldsOverLimits.isNotEmpty()) {
            throw SDKProtocolException.invalidFormat("data")
                .copy(message = "data was exceeded maximum length.")
        }

        if (data.criticalityIndicator) {
            throw SDKProtocolException.criticalMessageExtensionNotRecognised()
        }
    }

    companion object {
        private const val MAX_DATA_LENGTH = 8059
    }
}
