package app.challenge.viewmodel

import android.os.Bundle
import android.view.View
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.customization.ButtonType

/**
 * Out-of-band challenge: the cardholder approves elsewhere (e.g. in the bank's app), then taps
 * continue.
 */
class OobChallengeFragment : ChallengeFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // OOB adds no entry, so only the whitelisting choice goes with the continue.
        showButton(R.id.continue_button, challengeResponse.oobContinueLabel, ButtonType.Continue) {
            onOOBChallengeContinue(it)
        }
    }
}
