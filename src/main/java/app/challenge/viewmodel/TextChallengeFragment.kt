/*
 * Puts a bordered text box into the entry group after the base class has shown the CRes texts, and
 * wires the submit button to send that box's text with the whitelisting choice.
 */
package app.challenge.viewmodel

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.customization.BorderedEditText
import co.solvilix.android.threeds.customization.ButtonType

/**
 * Text challenge: the cardholder types the code the ACS sent and submits it.
 */
class TextChallengeFragment : ChallengeFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val textBox = BorderedEditText(requireContext())
        uiCustomization?.textBoxCustomization?.applyStyleToTextBox(textBox)
        // Added only after super.onViewCreated has set up the view; it takes the full width and
        // the height of its text.
        entry.addView(textBox, MATCH_PARENT, WRAP_CONTENT)
        showButton(R.id.submit_button, challengeResponse.submitAuthenticationLabel, ButtonType.Submit) {
            // Read when the button is clicked, so the latest typing is sent; an empty box sends an
            // empty string.
            onDataEntrySubmitted(textBox.text?.toString(), it)
        }
    }
}
