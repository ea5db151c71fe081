package app.challenge.viewmodel

import co.solvilix.android.threeds.data.models.WhitelistingDataEntry

/**
 * The cardholder's answers, handed from the challenge fragments to the screen that sends them to
 * the ACS.
 */
interface ChallengeCallbacks {
    /**
     * The text entered or the chosen option values (joined by ","); null or blank is sent as no
     * data entry.
     */
    fun onDataEntrySubmitted(dataEntry: String?, whitelistingDataEntry: WhitelistingDataEntry?)

    /**
     * The query of the HTML form's submission to the fixed challenge address.
     */
    fun onHtmlDataEntrySubmitted(htmlDataEntry: String?)

    /**
     * An OOB screen has no entry, so only the whitelisting choice is sent.
     */
    fun onOOBChallengeContinue(whitelistingDataEntry: WhitelistingDataEntry?)

    /**
     * Carries only the whitelisting choice, with no data entry.
     */
    fun onResendChallengeInfo(whitelistingDataEntry: WhitelistingDataEntry?)

    /**
     * The fragments call this before each submission callback.
     */
    fun onProcessingScreenShow()

    fun onProcessingScreenDismiss()
}
