package co.solvilix.android.threeds.example

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import app.challenge.viewmodel.HtmlChallengeFragment
import app.challenge.viewmodel.MultiSelectChallengeFragment
import app.challenge.viewmodel.OobChallengeFragment
import app.challenge.viewmodel.SingleSelectChallengeFragment
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.challenge.ChallengeActivity
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.standin.StandInServer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs [ExampleActivity] against the stand-in 3DS Server and ACS for the challenge type in the
 * system property "ui" (01 text .. 05 HTML) and plays the cardholder on the real challenge screen.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRunner {

    @Test
    fun challenge() = StandInServer().use { server ->
        val ui = System.getProperty("ui") ?: "01"
        println("Challenge type $ui; stand-in 3DS Server and ACS at ${server.baseUrl}")
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
            .putExtra(ExampleActivity.EXTRA_SERVER_URL, server.areqUrl(ui))
        val host = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
        // runOnUiThread from the IO coroutine only posts to the main looper, so await must pump
        // that looper for the launch to happen; an outcome here means the AReq step failed.
        await { shadowOf(host).peekNextStartedActivity() != null || host.outcome != null }
        val started = checkNotNull(shadowOf(host).nextStartedActivity) { "no challenge: ${host.outcome}" }
        val screen = Robolectric.buildActivity(ChallengeActivity::class.java, started).setup().get()
        println("Challenge screen \"${screen.supportActionBar?.title}\" opened")
        val id = server.lastAcsTransID!!
        var wrongSent = false
        // A wrong code first, then the one the stand-in printed.
        fun code() = server.code(id)!!.let { if (wrongSent) it else "%06d".format((it.toInt() + 1) % 1_000_000) }
            .also { wrongSent = true }
        fun current() = screen.supportFragmentManager.findFragmentById(R.id.fragment_container)
        var shown: Any? = null
        while (true) {
            // Waits for a fragment other than the one last answered and with its view created, so
            // no screen is answered twice and findViewById has views to find.
            await { screen.isFinishing || current().let { it != null && it !== shown && it.view != null } }
            if (screen.isFinishing) break
            val fragment = current()!!.also { shown = it }
            val view = fragment.requireView()
            print("Screen (${fragment.javaClass.simpleName.removeSuffix("ChallengeFragment")}): ")
            if (fragment is HtmlChallengeFragment) {
                val web = view.findViewById<WebView>(R.id.challenge_web_view)
                val html = shadowOf(web).lastLoadDataWithBaseURL.data
                // Strips the tags, so "<p>Code</p>" prints as "Code".
                println(html.split(Regex("<[^>]*>")).map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" | "))
                val otp = code()
                println("  Cardholder types $otp in the page's form and submits it")
                // Calls the client with the fixed challenge address, as the form's submission
                // would; the fragment catches it and sends "otp=..." as the HTML data entry.
                web.webViewClient.shouldOverrideUrlLoading(web, "https://emv3ds/challenge?otp=$otp")
                continue
            }
            val entry = view.findViewById<RadioGroup>(R.id.challenge_entry)
            val choices = (0 until entry.childCount).mapNotNull { entry.getChildAt(it) as? CompoundButton }
            val button = view.findViewById<TextView>(if (fragment is OobChallengeFragment) R.id.continue_button else R.id.submit_button)
            val texts = listOf(R.id.challenge_info_header, R.id.challenge_info_text, R.id.challenge_info_label)
                .map { view.findViewById<TextView>(it) } + choices + button + view.findViewById<TextView>(R.id.resend_button)
            // Texts the CRes leaves out are GONE, so only the shown ones print.
            println(texts.filter { it.visibility == View.VISIBLE }.joinToString(" | ") { it.text })
            val action = when (fragment) {
                is SingleSelectChallengeFragment -> choices.first().run { isChecked = true; "chooses $text" }
                is MultiSelectChallengeFragment -> choices.filter { it.tag in server.rightChoices(id) }
                    .onEach { it.isChecked = true }.joinToString(prefix = "ticks ") { it.text }
                is OobChallengeFragment -> "approves the payment in the banking app".also { server.approveOob(id) }
                else -> "types " + code().also { (entry.getChildAt(0) as EditText).setText(it) }
            }
            println("  Cardholder $action and taps ${button.text}")
            button.performClick()
        }
        // The receiver may set outcome after the screen finishes, so it is awaited again.
        await { host.outcome != null }
        // Any other outcome, or none, gives null and fails the test.
        assertEquals("Y", (host.outcome as? CompletionEvent)?.transactionStatus?.value)
        println("Challenge completed with transStatus Y")
    }

    /** Runs the main looper until [condition] holds; fails after about 20 s. */
    private fun await(condition: () -> Boolean) {
        repeat(2_000) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        fail("timed out")
    }
}
