package co.solvilix.android.threeds.events

/**
 * Given to ChallengeStatusReceiver.runtimeError when the challenge stopped on a non-protocol
 * failure.
 *
 * @property errorCode the error code, when the failure has one.
 * @property errorMessage a description of the failure.
 */
data class RuntimeErrorEvent(
    val errorCode: String? = null,
    val errorMessage: String
)
