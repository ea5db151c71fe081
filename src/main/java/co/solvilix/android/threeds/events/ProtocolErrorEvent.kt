package co.solvilix.android.threeds.events

/**
 * Given to ChallengeStatusReceiver.protocolError when the ACS answered with an Erro message.
 *
 * @property sdkTransactionID the SDK transaction id of the challenge.
 * @property errorMessage the Erro message received.
 */
data class ProtocolErrorEvent(
    val sdkTransactionID: String,
    val errorMessage: ErrorMessage
)
