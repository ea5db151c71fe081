package app.challenge.viewmodel

import kotlinx.coroutines.CompletionHandler

/**
 * The completion handler of the cancel event: it tells the receiver the challenge was cancelled,
 * since the view model never reports completion for a cancel.
 */
internal class CancelCompletion(
  private val viewModel: ChallengeViewModel,
) : CompletionHandler {

  override fun invoke(cause: Throwable?) {
    // With no receiver the cancel goes unreported. cause is not looked at.
    viewModel.statusReceiver?.cancelled()
  }
}
