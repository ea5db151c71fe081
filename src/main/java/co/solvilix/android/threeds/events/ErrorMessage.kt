package co.solvilix.android.threeds.events

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.ThreeDSComponent
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The Erro message of the protocol. It is an exception so that HttpExecutor can throw an Erro reply
 * and the challenge can catch it as one.
 *
 * Jackson reads it through the [JsonCreator] constructor rather than as a plain Throwable.
 * Throwable's own properties are ignored, so the JSON holds only the Erro fields.
 */
@JsonIgnoreProperties("cause", "stackTrace", "message", "localizedMessage", "suppressed")
data class ErrorMessage @JsonCreator constructor(
    val threeDSServerTransID: String? = null,
    val acsTransID: String? = null,
    val sdkTransID: String? = null,
    override val messageVersion: String,
    val errorCode: ErrorCode,
    val errorComponent: ThreeDSComponent? = null,
    val errorDescription: String? = null,
    val errorDetail: String? = null,
    /**
     * The type of the message in which the error was found.
     */
    val errorMessageType: MessageType? = null,
    override val messageType: MessageType = MessageType.ERROR
) : Exception(errorDescription), ThreeDSObject
