/*
 * Holds the fields of a 3DS error message, with the message type defaulting to ERROR and every
 * other field except the version optional. Each of the two secondary constructors builds the
 * message for a failed challenge. They copy the message version and the server, ACS and SDK
 * transaction IDs from ChallengeInformation. They take the code, description and detail from
 * either an ErrorMessage event or an SDKProtocolException. They also mark the error as coming from
 * the SDK component during a challenge response.
 */
package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.ThreeDSParameters
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.ThreeDSComponent
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.events.ErrorMessage

data class ErrorMessageParameters(
    override val messageType: MessageType = MessageType.ERROR,
    override val messageVersion: String,
    val threeDSServerTransID: String? = null,
    val dsTransID: String? = null,
    val acsTransID: String? = null,
    val sdkTransID: String? = null,
    val errorCode: ErrorCode? = null,
    val errorMessageType: MessageType? = null,
    val errorComponent: ThreeDSComponent? = null,
    val errorDescription: String? = null,
    val errorDetail: String? = null,
) : ThreeDSObject, ThreeDSParameters {

    /**
     * dsTransID is not copied, so it stays null, and errorMessageType is always CHALLENGE_RESPONSE
     * here.
     */
    constructor(challengeInfo: ChallengeInformation, error: ErrorMessage) : this(
        messageVersion = challengeInfo.messageVersion,
        threeDSServerTransID = challengeInfo.threeDSServerTransactionID,
        acsTransID = challengeInfo.acsTransactionID,
        sdkTransID = challengeInfo.sdkTransID,
        errorCode = error.errorCode,
        errorMessageType = MessageType.CHALLENGE_RESPONSE,
        errorComponent = ThreeDSComponent.THREE_DS_SDK,
        errorDescription = error.errorDescription,
        errorDetail = error.errorDetail,
    )

    /**
     * Uses the same mapping as the ErrorMessage constructor but reads the error fields from the
     * exception, and dsTransID again stays null.
     */
    constructor(challengeInfo: ChallengeInformation, exception: SDKProtocolException) : this(
        messageVersion = challengeInfo.messageVersion,
        threeDSServerTransID = challengeInfo.threeDSServerTransactionID,
        acsTransID = challengeInfo.acsTransactionID,
        sdkTransID = challengeInfo.sdkTransID,
        errorCode = exception.errorCode,
        errorMessageType = MessageType.CHALLENGE_RESPONSE,
        errorComponent = ThreeDSComponent.THREE_DS_SDK,
        errorDescription = exception.errorDescription,
        errorDetail = exception.errorDetail,
    )
}
