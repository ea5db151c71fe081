package app.challenge.viewmodel

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.customization.ButtonType

/**
 * Single-select challenge: one radio button per option; the chosen option's value is sent.
 */
class SingleSelectChallengeFragment : ChallengeFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The radio buttons sit in the RadioGroup entry, so only one can be checked.
        addChoices(::RadioButton)
        showButton(R.id.submit_button, challengeResponse.submitAuthenticationLabel, ButtonType.Submit) {
            // With nothing chosen, "" is sent, which counts as no data entry.
            onDataEntrySubmitted(chosenValues(), it)
        }
    }
}
