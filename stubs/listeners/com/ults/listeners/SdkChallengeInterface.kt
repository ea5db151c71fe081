/*
 * Stand-in for the certification test tool's listener interface com.ults.listeners.SdkChallengeInterface.
 * That library is not served by any registry; only the member the SDK implements is declared.
 */
package com.ults.listeners

/**
 * Implemented by the challenge activity so the test tool can ask for the shown challenge.
 */
interface SdkChallengeInterface {
    fun getCurrentChallenge(): BaseSdkChallenge
}
