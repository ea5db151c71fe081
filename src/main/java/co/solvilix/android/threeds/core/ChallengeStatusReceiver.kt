package co.solvilix.android.threeds.core

import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent

/**
 * Implemented by the host to learn how a challenge ended; exactly one method is called per
 * challenge outcome.
 */
interface ChallengeStatusReceiver {
    /**
     * The ACS completed the challenge with the given transaction status.
     */
    fun completed(completionEvent: CompletionEvent)

    /**
     * The cardholder cancelled the challenge.
     */
    fun cancelled()

    /**
     * The SDK maximum time-out elapsed before the challenge ended.
     */
    fun timedout()

    /**
     * The ACS answered with an Erro message.
     */
    fun protocolError(protocolErrorEvent: ProtocolErrorEvent)

    /**
     * The challenge stopped on a failure that is not a protocol error.
     */
    fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent)
}
