/*
 * Checks a ChallengeResponse for fields that become required depending on the challenge completion
 * indicator and the ACS UI type. invoke runs nine private checks in a fixed order. Each check only
 * reads the wrapped data and throws SDKProtocolException when its rule is broken, so the first
 * failing check ends validation and the later checks are skipped. The class keeps no state besides
 * the response it wraps.
 */
package co.solvilix.android.threeds.data.conditional

import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.errors.SDKProtocolException

internal class ChallengeResponseConditional(override val data: ChallengeResponse) :
    Conditionable<ChallengeResponse> {

    @Throws(SDKProtocolException::class)
    private fun validateAcsUiTypeConditions() {
        val challengeCompletionInd = data.challengeCompletionInd
        val acsUiType = data.acsUiType

        // A not-completed challenge must name a UI type; with any other indicator, including null,
        // a missing type passes.
        if (challengeCompletionInd == ChallengeCompletionIndicator.CHALLENGE_NOT_COMPLETED) {
            if (acsUiType == null) {
                throw SDKProtocolException.dataMissing(ChallengeResponse::acsUiType.name)
            }
        }
    }

    @Throws(SDKProtocolException::class)
    private fun validateResendInformationLabelConditions() {
        val acsUiType = data.acsUiType
        val resendInfoLabel = data.resendInformationLabel
        // Conditional
        if (acsUiType != ACSUiType.HTML) {
            // This applies when the UI type is anything but HTML, including null. An absent label
            // passes, but a present blank one is reported as a format error rather than as missing
            // data.
            resendInfoLabel?.let {
                if (it.isBlank())
                    throw SDKProtocolException.invalidFormat(ChallengeResponse::resendInformationLabel.name)
            }
        }
    }

    @Throws(SDKProtocolException::class)
    private fun validateTransactionStatusConditions() {
        val challengeCompletionInd = data.challengeCompletionInd
        val transStatus = data.transStatus

        // A completed challenge must carry a transaction status; otherwise the status may be
        // absent.
        if (challengeCompletionInd == ChallengeCompletionIndicator.CHALLENGE_COMPLETED) {
            if (transStatus == null) {
                throw SDKProtocolException.dataMissing(ChallengeResponse::transStatus.name)
            }
        }
    }

    @Throws(SDKProtocolException::class)
    private fun validateOobContinueLabelConditions() {
        val acsUiType = data.acsUiType
        val oobContinueLabel = data.oobContinueLabel

        if (acsUiType == ACSUiType.OOB) {
            // For OOB screens, a null, empty or whitespace-only continue label counts as missing.
            if (oobContinueLabel.isNullOrBlank()) throw SDKProtocolException.dataMissing(ChallengeResponse::oobContinueLabel.name)
        }
    }

    @Throws(SDKProtocolException::class)
    private fun validateAcsHtmlConditions() {
        // Conditional
        val acsUiType = data.acsUiType
        val acsHTML = data.acsHTML

        if (acsUiType == ACSUiType.HTML) {
            if (acsHTML.isNullOrBlank()) throw SDKProtocolException.dataMissing(ChallengeResponse::acsHTML.name)
        }
    }

    @Throws(SDKProtocolException::class)
    private fun validateSubmitAuthenticationLabelConditions() {
        // Conditional
        val acsUiType = data.acsUiType
        val submitAuthenticationLabel = data.submitAuthenticationLabel

        // Text, single-select and multi-select screens need a submit label; OOB, HTML and a null
        // type do not.
        if (acsUiType in listOf(ACSUiType.TEXT, ACSUiType.SINGLE_SELECT, ACSUiType.MULTI_SELECT)) {
            if (submitAuthenticationLabel.isNullOrBlank())
                throw SDKProtocolException.dataMissing(ChallengeResponse::submitAuthenticationLabel.name)
        }
    }

    @Throws(SDKProtocolException::class)
    private fun validateChallengeInfoConditions() {
        // Conditional
        listOf(
            ChallengeResponse::challengeInfoHeader,
            ChallengeResponse::challengeInfoText
        ).forEach {
            // The header and the text share one rule, which also covers OOB; the header is checked
            // first, so it is the one reported when both are blank.
            val acsUiType = data.acsUiType
            val value = it.get(data)

            if (acsUiType in listOf(ACSUiType.TEXT, ACSUiType.SINGLE_SELECT, ACSUiType.MULTI_SELECT, ACSUiType.OOB))
                if (value.isNullOrBlank()) throw SDKProtocolException.dataMissing(it.name)
        }
    }

    @Throws(SDKProtocolException::class)
    private fun validateChallengeSelectInfoListConditions() {
        val acsUiType = data.acsUiType
        val challengeSelectInfoList = data.challengeSelectInfoList

        // Select screens need at least one option, and an empty list fails the same way a null one
        // does.
        if (acsUiType in listOf(ACSUiType.SINGLE_SELECT, ACSUiType.MULTI_SELECT)) {
            if (challengeSelectInfoList.isNullOrEmpty()) throw SDKProtocolException.dataMissing(ChallengeResponse::challengeSelectInfoList.name)
        }
    }

    @Throws(SDKProtocolException::class)
    private fun validateChallengeInfoLabelConditions() {
        val acsUiType = data.acsUiType
        val challengeInfoLabel = data.challengeInfoLabel

        // This check uses isNullOrEmpty, so a label made only of spaces passes here, unlike the
        // blank checks above.
        if (acsUiType in listOf(ACSUiType.TEXT, ACSUiType.SINGLE_SELECT, ACSUiType.MULTI_SELECT) && challengeInfoLabel.isNullOrEmpty()) {
            throw SDKProtocolException.dataMissing(ChallengeResponse::challengeInfoLabel.name)
        }
    }

    /**
     * Checks that the challenge response data matches its conditional requirements.
     */
    @Throws(SDKProtocolException::class)
    override fun invoke() {
        // The order decides which error is reported when several rules fail. For example, a
        // not-completed response with no UI type stops at the first check, and no label checks
        // run.
        validateAcsUiTypeConditions()
        validateResendInformationLabelConditions()
        validateTransactionStatusConditions()
        validateOobContinueLabelConditions()
        validateAcsHtmlConditions()
        validateSubmitAuthenticationLabelConditions()
        validateChallengeInfoConditions()
        validateChallengeSelectInfoListConditions()
        validateChallengeInfoLabelConditions()
    }
}
