package app.challenge.viewmodel

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.customization.ButtonType

/**
 * Multi-select challenge: one check box per option; the chosen options' values are sent joined
 * by ",".
 */
class MultiSelectChallengeFragment : ChallengeFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // CheckBox's constructor taking a Context serves as the factory.
        addChoices(::CheckBox)
        showButton(R.id.submit_button, challengeResponse.submitAuthenticationLabel, ButtonType.Submit) {
            // With nothing ticked, "" is sent, which counts as no data entry.
            onDataEntrySubmitted(chosenValues(), it)
        }
    }
}
