/*
 * Waits for the SDK maximum timeout on the IO dispatcher, then notifies the status receiver and
 * sends a transaction-timed-out error message through the view model. The timeout LiveData fires
 * only after that send finishes. Cancelling the calling coroutine during the delay stops all of
 * this.
 */
package app.challenge.viewmodel

import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.parameters.ErrorMessageParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class TimeoutWatcher(
  private val viewModel: ChallengeViewModel,
) {
  suspend fun watch() {
    withContext(Dispatchers.IO) {
      delay(viewModel.sdkMaximumTimeoutMillis)
      viewModel.statusReceiver?.timedout()
      SDKProtocolException
        .transactionTimedOut()
        .copy(
          errorDetail = "The SDK Maximum time-out is exceeded.",
          errorDescription = "Transaction timed-out.",
        ).let { error ->
          viewModel
            .showErrorMessage(
              ErrorMessageParameters(
                viewModel.challengeInfo,
                error,
              ),
            ).invokeOnCompletion {
              // Fires after the send completes or is cancelled.
              viewModel.mutableTimeout.postValue(Unit)
            }
        }
    }
  }
}
