/*
 * Walks through the screens of each ACS UI type ("01" to "05"), the UI customisation, the
 * current-challenge lookup and the ProgressView dialog. Each test opens a ChallengeHarness, waits
 * for a screen and reads or fills its views. It answers with values taken from the StandInServer's
 * state for the transaction and expects exactly one AUTHENTICATED CompletionEvent. The server
 * decides what counts as right, so a test only supplies inputs and checks what the screens and
 * CReqs show.
 */
package co.solvilix.android.threeds

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import app.challenge.viewmodel.FallbackChallenge
import co.solvilix.android.threeds.challenge.ProgressView
import co.solvilix.android.threeds.customization.BorderedEditText
import co.solvilix.android.threeds.customization.ButtonCustomization
import co.solvilix.android.threeds.customization.ButtonType
import co.solvilix.android.threeds.customization.LabelCustomization
import co.solvilix.android.threeds.customization.TextBoxCustomization
import co.solvilix.android.threeds.customization.ToolbarCustomization
import co.solvilix.android.threeds.customization.UiCustomization
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.events.CompletionEvent
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import threeds.sdk.ui.utils.toPx

@RunWith(RobolectricTestRunner::class)
class ChallengeScreensTest {

    /**
     * For the text UI, the entry box is the first child of the challenge_entry RadioGroup.
     */
    private fun ChallengeHarness.type(code: String) =
        (view<RadioGroup>(R.id.challenge_entry).getChildAt(0) as EditText).setText(code)

    /** Checks the choices whose value (tag) [pick] accepts, unchecks the rest; returns the labels checked. */
    private fun ChallengeHarness.choose(pick: (String) -> Boolean) =
        view<RadioGroup>(R.id.challenge_entry).let { g -> (0 until g.childCount).map { g.getChildAt(it) as CompoundButton } }
            .onEach { it.isChecked = pick(it.tag as String) }.filter { it.isChecked }.map { "${it.text}" }

    /**
     * awaitFinished returns every callback, so this also proves no other event, such as an error,
     * came before or after the completion.
     */
    private fun ChallengeHarness.assertAuthenticated() =
        assertEquals(listOf(CompletionEvent(info.sdkTransID, TransactionStatus.AUTHENTICATED)), awaitFinished())

    @Test
    fun textChallengeTakesAWrongCodeThenAResendThenTheRightCode() = ChallengeHarness("01").use { h ->
        h.nextScreen()
        assertEquals("Enter the 6-digit code we sent you.", h.text(R.id.challenge_info_text))
        // A wrong answer yields another screen with a retry message rather than ending the
        // challenge.
        h.type("000000")
        h.click(R.id.submit_button)
        h.nextScreen()
        assertEquals("That answer was wrong. Try again (2 tries left).", h.text(R.id.challenge_info_text))
        // The code is read before the resend so the new one can be checked to differ.
        val first = h.server.code(h.acsTransID)
        h.click(R.id.resend_button)
        h.nextScreen()
        h.type(h.server.code(h.acsTransID)!!.also { assert(it != first) })
        h.click(R.id.submit_button)
        h.assertAuthenticated()
    }

    @Test
    fun singleSelectShowsLabelsSendsTheChosenValueThenTakesTheCode() = ChallengeHarness("02").use { h ->
        h.nextScreen()
        // Selection uses the tag value "email", but choose returns the label text that was shown,
        // which proves labels and values are kept apart.
        assertEquals(listOf("Email a***@example.com"), h.choose { it == "email" })
        h.click(R.id.submit_button)
        h.nextScreen()
        // The next screen's text repeats the label of the chosen option.
        assertEquals("We sent a code to Email a***@example.com. Enter it below.", h.text(R.id.challenge_info_text))
        h.type(h.server.code(h.acsTransID)!!)
        h.click(R.id.submit_button)
        h.assertAuthenticated()
    }

    @Test
    fun multiSelectSendsTheCheckedValuesJoined() = ChallengeHarness("03").use { h ->
        h.nextScreen()
        val right = h.server.rightChoices(h.acsTransID)
        h.choose { it in right }
        h.click(R.id.submit_button)
        h.assertAuthenticated()
        // The CReq carries the checked tags joined by commas. Comparing as sets ignores the order
        // in which they were sent.
        assertEquals(right, (h.server.creqs(h.acsTransID).last()["challengeDataEntry"] as String).split(",").toSet())
    }

    @Test
    fun oobContinueBeforeApprovalGivesAnotherRound() = ChallengeHarness("04").use { h ->
        h.nextScreen()
        assertEquals("Continue", h.text(R.id.continue_button))
        // Pressing Continue before the server approves gives another round instead of finishing.
        h.click(R.id.continue_button)
        h.nextScreen()
        assertTrue(h.text(R.id.challenge_info_text).startsWith("The payment is not approved"))
        // Once approved, the same Continue button completes the challenge.
        h.server.approveOob(h.acsTransID)
        h.click(R.id.continue_button)
        h.assertAuthenticated()
    }

    @Test
    fun htmlFormSubmissionIsCaughtAndSentAsHtmlDataEntry() = ChallengeHarness("05").use { h ->
        h.nextScreen()
        val web = h.view<WebView>(R.id.challenge_web_view)
        val client = shadowOf(web).webViewClient
        // The loaded HTML must post to the fixed action URL that the web view client intercepts.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("action=\"https://emv3ds/challenge\""))
        // Any other URL returns false, so the WebView handles it itself and nothing is sent.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/challenge?otp=1"))
        val query = "otp=" + h.server.code(h.acsTransID)
        // The intercepted URL returns true, and its query string becomes challengeHTMLDataEntry,
        // as the last assertion checks.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://emv3ds/challenge?$query"))
        h.assertAuthenticated()
        assertEquals(query, h.server.creqs(h.acsTransID).last()["challengeHTMLDataEntry"])
    }

    @Test
    fun customisationStylesToolbarHeaderEntryAndSubmitButton() = ChallengeHarness(
        "01", uiCustomization = UiCustomization(
            ToolbarCustomization(textFontColor = "#FF0000", headerText = "Pay safely"),
            LabelCustomization(textFontColor = "#00FF00"),
            TextBoxCustomization(borderColor = "#0000FF", cornerRadius = 12),
            mapOf(ButtonType.Submit to ButtonCustomization(backgroundColor = "#123456", cornerRadius = 9)),
        )
    ).use { h ->
        h.nextScreen()
        // The toolbar header becomes the action-bar title as a Spanned with exactly one
        // ForegroundColorSpan carrying textFontColor.
        val title = h.activity.supportActionBar!!.title as Spanned
        assertEquals("Pay safely", "$title")
        assertEquals(Color.RED, title.getSpans(0, title.length, ForegroundColorSpan::class.java).single().foregroundColor)
        assertEquals(Color.GREEN, h.view<TextView>(R.id.challenge_info_header).currentTextColor)
        val box = h.view<RadioGroup>(R.id.challenge_entry).getChildAt(0) as BorderedEditText
        assertEquals(Color.BLUE, box.strokeColor)
        // The text box keeps its corner radius unconverted, while the button's corner radius below
        // is converted to pixels. At density 2.0, 9f.toPx() is 18f.
        assertEquals(12f, box.cornerRadius)
        val shape = h.view<TextView>(R.id.submit_button).background as GradientDrawable
        // The background is a GradientDrawable whose color is a ColorStateList, so its default
        // color is compared.
        assertEquals(Color.parseColor("#123456"), shape.color!!.defaultColor)
        assertEquals(9f.toPx(), shape.cornerRadius)
        h.type(h.server.code(h.acsTransID)!!)
        h.click(R.id.submit_button)
        h.assertAuthenticated()
    }

    @Test
    fun currentChallengeIsFallbackBeforeAScreenThenTheShownFragment() =
        ChallengeHarness("04", fault = "slow", delayMillis = 1500).use { h ->
            assertSame(h.activity, (h.activity.getCurrentChallenge() as FallbackChallenge).activity)
            // While the 1500 ms delayed first CRes is pending, getCurrentChallenge wraps the
            // activity in a FallbackChallenge. Once a screen is shown, it returns that fragment
            // itself.
            assertSame(h.nextScreen(), h.activity.getCurrentChallenge())
            h.server.approveOob(h.acsTransID)
            h.click(R.id.continue_button)
            h.assertAuthenticated()
        }

    @Test
    fun processingDialogShownAgainOutlivesAnEarlierDelayedDismissal() {
        // Uses a plain Activity, so the dialog is tested apart from any challenge.
        val dialog = ProgressView.newInstance(Robolectric.buildActivity(Activity::class.java).setup().get())
        val dismissed = mutableListOf<Int>()
        dialog.show(1000)
        dialog.dismiss { dismissed += 1 }
        // Showing again right after a dismiss must cancel the pending delayed close. Otherwise the
        // 1500 ms idle would hide the second showing.
        dialog.show(1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(dialog.isShowing)
        dialog.dismiss { dismissed += 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertFalse(dialog.isShowing)
        // Both dismiss callbacks still run, in call order.
        assertEquals(listOf(1, 2), dismissed)
    }
}
