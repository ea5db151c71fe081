package co.solvilix.android.threeds

import android.widget.EditText
import android.widget.RadioGroup
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.events.CompletionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChallengeScreensTest {

    private fun ChallengeHarness.type(code: String) =
        (view<RadioGroup>(R.id.challenge_entry).getChildAt(0) as EditText).setText(code)

    @Test
    fun textChallengeTakesAWrongCodeThenAResendThenTheRightCode() = ChallengeHarness("01").use { h ->
        h.nextScreen()
        assertEquals("Enter the 6-digit code we sent you.", h.text(R.id.challenge_info_text))
        h.type("000000")
        h.click(R.id.submit_button)
        h.nextScreen()
        assertEquals("That answer was wrong. Try again (2 tries left).", h.text(R.id.challenge_info_text))
        val first = h.server.code(h.acsTransID)
        h.click(R.id.resend_button)
        h.nextScreen()
        h.type(h.server.code(h.acsTransID)!!.also { assert(it != first) })
        h.click(R.id.submit_button)
        assertEquals(listOf(CompletionEvent(h.info.sdkTransID, TransactionStatus.AUTHENTICATED)), h.awaitFinished())
    }
}
