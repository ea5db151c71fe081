package co.solvilix.android.threeds.events

import co.solvilix.android.threeds.data.models.TransactionStatus

/**
 * Given to ChallengeStatusReceiver.completed when the ACS reports the challenge completed.
 *
 * @property sdkTransactionID the SDK transaction id of the challenge.
 * @property transactionStatus the transStatus of the final CRes.
 */
data class CompletionEvent(
    val sdkTransactionID: String,
    val transactionStatus: TransactionStatus
)
