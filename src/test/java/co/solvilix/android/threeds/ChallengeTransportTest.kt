/*
 * Covers the ways a challenge ends other than a normal completion: cancel, the SDK timeout, a CRes
 * that breaks the protocol, an Erro from the ACS, an unreachable ACS and a cleared ViewModel. Each
 * test checks what the receiver was told and, through the server's recorded CReqs and Erro
 * messages, what the SDK sent back.
 */
package co.solvilix.android.threeds

import android.os.Looper
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChallengeTransportTest {

    /**
     * Lists the errorCode of each Erro the server received, in arrival order.
     */
    private val ChallengeHarness.erroCodes get() = server.erros.map { it["errorCode"] }

    @Test
    fun cancelFromTheToolbarSendsACancelCReqAndReportsCancelled() = ChallengeHarness("01").use { h ->
        h.nextScreen()
        shadowOf(h.activity).clickMenuItem(R.id.cancel_menu)
        h.awaitFinished()
        // The activity can be finishing before cancelled reaches the receiver, so the test waits
        // again for the event.
        h.await { h.events.isNotEmpty() }
        assertEquals(listOf("cancelled"), h.events)
        // The cancel CReq carries "01" in challengeCancel, the value MessagesTest expects for
        // CARDHOLDER_CANCEL.
        assertEquals("01", h.server.creqs(h.acsTransID).last()["challengeCancel"])
    }

    @Test
    fun sdkMaximumTimeOutReportsTimedoutAndSendsErro402() = ChallengeHarness(
        "01", fault = "slow", delayMillis = 500,
        config = ThreeDSConfig(sdkMaximumTimeoutMillis = 300, challengeProcessingScreenMinimumTime = 0),
    ).use { h ->
        assertEquals(listOf("timedout"), h.awaitFinished())
        // Besides reporting timedout, the SDK sends exactly one Erro, with code 402.
        assertEquals(listOf("402"), h.erroCodes)
    }

    @Test
    fun cresBreakingTheProtocolIsAnsweredWithAnErroAndReported() {
        // Each fault is paired with its expected code, and the fault name serves as the assertion
        // message so a failing case can be told apart.
        for ((fault, code) in listOf("foreignTransId" to "301", "messageVersion" to "102", "missingField" to "201")) {
            ChallengeHarness("01", fault).use { h ->
                val event = h.awaitFinished().single() as ProtocolErrorEvent
                assertEquals(fault, code, event.errorMessage.errorCode.value)
                assertEquals(h.info.sdkTransID, event.sdkTransactionID)
                // The same code that is reported to the host is also sent to the ACS, and only
                // once.
                assertEquals(fault, listOf(code), h.erroCodes)
            }
        }
    }

    @Test
    fun erroFromTheAcsIsAProtocolErrorAndEndsTheChallenge() = ChallengeHarness("01", "erro").use { h ->
        assertEquals("305", (h.awaitFinished().single() as ProtocolErrorEvent).errorMessage.errorCode.value)
    }

    @Test
    fun unreachableAcsIsARuntimeErrorAndEndsTheChallenge() = ChallengeHarness("01").use { h ->
        h.nextScreen()
        // Stopping the ACS after the first screen makes the next CReq fail at the transport level.
        h.server.stopAcs()
        h.click(R.id.submit_button)
        assertTrue(h.awaitFinished().single() is RuntimeErrorEvent)
    }

    @Test
    fun clearingTheViewModelMidRequestReportsNothing() = ChallengeHarness("01", "slow", delayMillis = 300).use { h ->
        h.await { h.server.creqs(h.acsTransID).isNotEmpty() }
        // Clears the store while the 300 ms delayed reply is outstanding. The 1000 ms sleep
        // outlasts the delay, then idling runs any posted work, and the receiver must still get
        // nothing.
        h.activity.viewModelStore.clear()
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Any>(), h.events)
    }
}
