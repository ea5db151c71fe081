package co.solvilix.android.threeds.data

import android.os.Parcelable
import co.solvilix.android.threeds.data.conditional.ChallengeResponseConditional
import co.solvilix.android.threeds.data.conditional.Conditional
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.ChallengeInfoTextIndicator
import co.solvilix.android.threeds.data.models.MessageExtension
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.data.validation.Equal
import co.solvilix.android.threeds.data.validation.MaxItem
import co.solvilix.android.threeds.data.validation.MaxLength
import co.solvilix.android.threeds.data.validation.NotEmpty
import co.solvilix.android.threeds.data.validation.UUID
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

/**
 * The challenge response (CRes) from the ACS, with the fields the challenge screens show.
 *
 * The ids, messageType and messageVersion are required, so a CRes without them fails as missing
 * data; the others depend on the UI type and are checked by ChallengeResponseConditional. The
 * validation annotations carry the protocol's lengths and are checked by Validator on every parse.
 */
@Parcelize
@Conditional(using = ChallengeResponseConditional::class)
internal data class ChallengeResponse(
    @UUID val threeDSServerTransID: String,
    @UUID val acsTransID: String,
    @UUID val sdkTransID: String,
    /**
     * Compared through MessageType.toString(), which gives the protocol code.
     */
    @Equal("CRes") override val messageType: MessageType,
    @NotEmpty override val messageVersion: String,
    val challengeCompletionInd: ChallengeCompletionIndicator? = null,
    val transStatus: TransactionStatus? = null,
    val acsUiType: ACSUiType? = null,
    @MaxLength(100000) val acsHTML: String? = null,
    @MaxLength(45) val challengeInfoHeader: String? = null,
    @MaxLength(45) val challengeInfoLabel: String? = null,
    @MaxLength(350) val challengeInfoText: String? = null,
    val challengeInfoTextIndicator: ChallengeInfoTextIndicator? = null,
    @JsonProperty("challengeSelectInfo") val challengeSelectInfoList: List<ChallengeSelectInfo>? = null,
    @MaxLength(35) val submitAuthenticationLabel: String? = null,
    @MaxLength(45) val resendInformationLabel: String? = null,
    @MaxLength(45) val oobContinueLabel: String? = null,
    @MaxLength(64) val whitelistingInfoText: String? = null,
    val issuerImage: ImageInfo? = null,
    val psImage: ImageInfo? = null,
    @MaxItem(10) val messageExtension: List<MessageExtension>? = null
) : Parcelable, ThreeDSObject
