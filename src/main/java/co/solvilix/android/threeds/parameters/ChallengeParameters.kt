package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.ThreeDSParameters
import co.solvilix.android.threeds.data.models.ChallengeCancelSource
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ChallengeNoDataEntry
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.ResendChallenge
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The challenge request (CReq) sent to the ACS. Callers start from the [ChallengeInformation]
 * constructor and copy() in the one entry of the round; null fields are left out of the JSON.
 */
internal data class ChallengeParameters(
    val threeDSServerTransID: String,
    val acsTransID: String,
    val sdkTransID: String,
    override val messageVersion: String,
    override val messageType: MessageType = MessageType.CHALLENGE_REQUEST,
    /**
     * The cardholder's entry on a text or select screen.
     */
    val challengeDataEntry: String? = null,
    /**
     * Set instead of challengeDataEntry when the cardholder submitted nothing.
     */
    @JsonProperty("challengeNoEntry") val challengeNoDataEntry: ChallengeNoDataEntry? = null,
    val whitelistingDataEntry: WhitelistingDataEntry? = null,
    @JsonProperty("challengeCancel") val cancelSource: ChallengeCancelSource? = null,
    /**
     * The form data an HTML challenge submitted.
     */
    @JsonProperty("challengeHTMLDataEntry") val htmlDataEntry: String? = null,
    /**
     * True when the cardholder pressed continue on an out-of-band screen.
     */
    @JsonProperty("oobContinue") val oobContinued: Boolean? = null,
    val resendChallenge: ResendChallenge? = null
) : ThreeDSParameters, ThreeDSObject {

    /**
     * The ids and version come from the transaction, so every CReq of a challenge carries the
     * same ones.
     */
    constructor(challengeInfo: ChallengeInformation) : this(
        threeDSServerTransID = challengeInfo.threeDSServerTransactionID,
        acsTransID = challengeInfo.acsTransactionID,
        sdkTransID = challengeInfo.sdkTransID,
        messageVersion = challengeInfo.messageVersion
    )
}
