/*
 * Runs one challenge end to end under Robolectric, the way a host app would. The constructor
 * initializes the SDK facade on a host Activity and posts the AReq to the StandInServer. It builds
 * ChallengeInformation from the ARes and calls launchChallenge with a receiver that appends every
 * callback to events. It then starts ChallengeActivity from the intent the host recorded. Tests
 * step through screens with nextScreen, act with view, text and click, and end with awaitFinished.
 * ThreeDSConfig.default is a global that init overwrites and close resets, so each harness belongs
 * inside use {} and only one should be open at a time.
 */
package co.solvilix.android.threeds

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.threeds.net.ApiClient
import app.threeds.net.AuthenticationRequest
import app.threeds.net.HttpExecutor
import app.threeds.net.SdkFacadeImpl
import co.solvilix.android.threeds.challenge.ChallengeActivity
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.customization.UiCustomization
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import co.solvilix.android.threeds.parameters.ConfigParametersImpl
import co.solvilix.android.threeds.standin.StandInServer
import java.io.Closeable
import java.time.Duration
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Launches a challenge as a host app does: initialize, the AReq to the stand-in 3DS Server, then
 * launchChallenge, whose ChallengeActivity is started on the intent the host was asked to start.
 */
internal class ChallengeHarness(
    uiType: String,
    fault: String? = null,
    delayMillis: Long? = null,
    config: ThreeDSConfig = ThreeDSConfig(challengeProcessingScreenMinimumTime = 0),
    uiCustomization: UiCustomization? = null,
) : Closeable {
    /**
     * Holds per-transaction state: the current code, the right choices, OOB approval, and the
     * CReqs and Erro messages it received. Tests read these through acsTransID.
     */
    val server = StandInServer()

    /** What the receiver was told, in order: the events, or "cancelled" / "timedout". */
    val events = CopyOnWriteArrayList<Any>()
    val info: ChallengeInformation
    val activity: ChallengeActivity
    /**
     * Holds the fragment that nextScreen last returned, and view reads from it. Calling view, text
     * or click before the first nextScreen fails on the !!.
     */
    private var shown: Fragment? = null

    init {
        // Set before initialize, because initialize stores the uiCustomization into this global.
        // Its default minimum processing-screen time of 0 keeps tests from waiting on the progress
        // dialog.
        ThreeDSConfig.default = config
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val service = SdkFacadeImpl().run {
            initialize(host, ConfigParametersImpl(), Locale.US, uiCustomization)
            service
        }
        val client = ApiClient.create()
        val request = AuthenticationRequest(server.areqUrl(uiType, fault, delayMillis), service.authenticationParameters)
        val response = runBlocking { HttpExecutor(client.httpClient, client.serializer).execute(request) }
        // A challenge is required here. An ARes without one, or a failed AReq, stops the test with
        // a NullPointerException on this line.
        val ares = response.ares!!
        // Most fields come from the ARes, but sdkReferenceNumber comes from the AReq that the
        // executor sent, so both halves of the exchange must be present.
        info = ChallengeInformation(
            ares.threeDSServerTransID, ares.acsTransID, ares.acsSignedContent!!, ares.sdkTransID, null,
            ares.messageVersion, response.areq!!.sdkReferenceNumber
        )
        service.launchChallenge(host, info, object : ChallengeStatusReceiver {
            override fun completed(completionEvent: CompletionEvent) { events += completionEvent }
            override fun cancelled() { events += "cancelled" }
            override fun timedout() { events += "timedout" }
            override fun protocolError(protocolErrorEvent: ProtocolErrorEvent) { events += protocolErrorEvent }
            override fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent) { events += runtimeErrorEvent }
        }, 1)
        // launchChallenge only asks the host to start the screen. Robolectric records that intent,
        // and setup() drives the activity through create, start and resume.
        activity = Robolectric.buildActivity(ChallengeActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().get()
    }

    val acsTransID get() = info.acsTransactionID

    /** Runs the main looper until [condition] holds; fails after about 20 s. */
    fun await(condition: () -> Boolean) {
        // Each round advances the main looper's clock by 100 ms and then sleeps 10 ms of real
        // time, so background network threads can deliver results that the next idle will process.
        repeat(2_000) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        fail("condition not met; receiver got $events")
    }

    /** Waits for the next challenge screen (a new fragment with its views) and returns it. */
    fun nextScreen(): Fragment {
        // Both checks are needed. The fragment must differ from the one already shown, and its
        // view must exist, because a fragment can be attached before onCreateView runs.
        await { current()?.let { it !== shown && it.view != null } == true }
        return current()!!.also { shown = it }
    }

    private fun current() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    fun <T : View> view(id: Int): T = shown!!.requireView().findViewById(id)

    fun text(id: Int) = view<TextView>(id).text.toString()

    fun click(id: Int) = view<View>(id).performClick()

    /** Waits until the screen is closed and returns what the receiver was told. */
    fun awaitFinished(): List<Any> {
        // Returns the live list rather than a copy, so callbacks that arrive after finishing still
        // appear. ChallengeTransportTest waits for that after a cancel.
        await { activity.isFinishing }
        return events
    }

    override fun close() {
        server.close()
        // Restores the global config so the next test does not inherit this harness's timeouts or
        // customisation.
        ThreeDSConfig.default = ThreeDSConfig()
    }
}
