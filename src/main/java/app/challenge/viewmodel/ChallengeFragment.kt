package app.challenge.viewmodel

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.customization.ButtonType
import co.solvilix.android.threeds.customization.RoundedButton
import co.solvilix.android.threeds.customization.UiCustomization
import co.solvilix.android.threeds.customization.applyStyleToText
import co.solvilix.android.threeds.customization.applyStyleToTexts
import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry
import com.ults.listeners.BaseSdkChallenge

/**
 * The native challenge screen (text, single-select, multi-select and OOB): shows the CRes's texts,
 * the resend button and the whitelisting question; each subclass adds its entry and its button.
 */
abstract class ChallengeFragment : Fragment(R.layout.fragment_challenge), ChallengeFragmentListener, BaseSdkChallenge {

    /**
     * Set by the activity. While it is null, clicks do nothing and no processing screen is shown.
     */
    override var callbacks: ChallengeCallbacks? = null

    /**
     * The CRes to show, put in the arguments by ChallengeActivity.
     */
    internal val challengeResponse: ChallengeResponse
        get() = requireNotNull(requireArguments().getParcelable(CHALLENGE))

    /**
     * Null when the host gave none: the theme's look stays.
     */
    internal val uiCustomization: UiCustomization?
        get() = ThreeDSConfig.default.uiCustomization

    /**
     * Holds the entry: a text box, radio buttons or check boxes. A RadioGroup, so that radio
     * buttons exclude each other.
     */
    protected val entry: RadioGroup
        get() = requireView().findViewById(R.id.challenge_entry)

    /**
     * Its state counts only when the CRes asks a whitelisting question, and the box is hidden
     * otherwise.
     */
    private val whitelistingCheckBox: CheckBox
        get() = requireView().findViewById(R.id.whitelisting_check_box)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val header: TextView = view.findViewById(R.id.challenge_info_header)
        val infoText: TextView = view.findViewById(R.id.challenge_info_text)
        val infoLabel: TextView = view.findViewById(R.id.challenge_info_label)
        // Each text the CRes leaves out hides its view.
        header.show(challengeResponse.challengeInfoHeader)
        infoText.show(challengeResponse.challengeInfoText)
        infoLabel.show(challengeResponse.challengeInfoLabel)
        whitelistingCheckBox.show(challengeResponse.whitelistingInfoText)
        // Without a host label customization, the layout's styles stay.
        uiCustomization?.labelCustomization?.also {
            // The header keeps its larger size from the layout; only font and colour follow.
            it.applyStyleToText(header, useDefaultTextSize = true)
            // The whitelisting check box is styled like the labels.
            it.applyStyleToTexts(arrayOf(infoText, infoLabel, whitelistingCheckBox))
        }
        // Without a resend label, the resend button keeps the layout's state.
        challengeResponse.resendInformationLabel?.also { label ->
            showButton(R.id.resend_button, label, ButtonType.Resend) { onResendChallengeInfo(it) }
        }
    }

    /**
     * Null when the ACS asked no whitelisting question, so none is sent.
     */
    private fun whitelistingDataEntry(): WhitelistingDataEntry? = when {
        // With no question, nothing is sent, whatever the box's state.
        challengeResponse.whitelistingInfoText == null -> null
        whitelistingCheckBox.isChecked -> WhitelistingDataEntry.WHITELISTED
        else -> WhitelistingDataEntry.NOT_WHITELISTED
    }

    /**
     * Shows the button with [label], styled by its [type]; a click shows the processing screen and
     * then hands the answer, with the whitelisting choice, to [submit].
     */
    protected fun showButton(
        id: Int,
        label: String?,
        type: ButtonType,
        submit: ChallengeCallbacks.(WhitelistingDataEntry?) -> Unit
    ) {
        // The id must name a RoundedButton in the layout.
        requireView().findViewById<RoundedButton>(id).apply {
            text = label
            visibility = View.VISIBLE
            // A button type the host did not customize keeps the layout's look.
            uiCustomization?.buttonCustomizations?.get(type)?.applyStyleToButton(this)
            setOnClickListener {
                // The processing screen is shown before the answer is handed over.
                callbacks?.apply {
                    onProcessingScreenShow()
                    // The whitelisting choice is read at the time of the click.
                    submit(whitelistingDataEntry())
                }
            }
        }
    }

    /**
     * Adds one button per option of challengeSelectInfo: its label is shown, its value kept as the
     * tag to be sent.
     */
    protected fun addChoices(newChoice: (Context) -> CompoundButton) {
        // A null option list adds no buttons, and chosenValues is then empty.
        challengeResponse.challengeSelectInfoList.orEmpty().forEach { info ->
            entry.addView(newChoice(requireContext()).apply {
                text = info.label
                // The tag must be a String, since chosenValues casts it.
                tag = info.value
                uiCustomization?.labelCustomization?.applyStyleToText(this)
            })
        }
    }

    /**
     * The values of the checked options joined by ","; empty when none is checked.
     */
    protected fun chosenValues(): String =
        (0 until entry.childCount).map { entry.getChildAt(it) as CompoundButton }
            .filter { it.isChecked }
            .joinToString(",") { it.tag as String }

    /**
     * A text the CRes leaves out hides its view, so it takes no room.
     */
    private fun TextView.show(value: String?) {
        text = value
        // GONE rather than INVISIBLE, so the hidden view takes no room.
        visibility = if (value == null) View.GONE else View.VISIBLE
    }

    companion object {
        /**
         * The arguments key of the CRes, as ChallengeActivity puts it.
         */
        internal const val CHALLENGE = "ChallengeFragment.challenge"
    }
}
