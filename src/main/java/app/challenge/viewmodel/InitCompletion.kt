package app.challenge.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.launch

/**
 * The completion handler of the first challenge event: it starts the SDK maximum time-out in the
 * view model's scope, so the time-out runs from the first CReq and ends with the view model.
 */
internal class InitCompletion(
  private val viewModel: ChallengeViewModel,
) : CompletionHandler {

  override fun invoke(cause: Throwable?) {
    // Launched whatever the cause. The watch is cancelled with the view model's scope.
    viewModel.viewModelScope.launch {
      TimeoutWatcher(viewModel).watch()
    }
  }
}
