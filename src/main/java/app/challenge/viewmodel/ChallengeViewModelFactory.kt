package app.challenge.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.threeds.sdk.impl.repository.ChallengeRepository
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.data.models.ChallengeInformation

/**
 * Makes the [ChallengeViewModel] of a challenge screen; the provider calls it only when no view
 * model survives from an earlier configuration.
 */
internal class ChallengeViewModelFactory(
  private val challengeInfo: ChallengeInformation,
  private val statusReceiver: ChallengeStatusReceiver?,
  private val repository: ChallengeRepository,
) : ViewModelProvider.Factory {

  /**
   * The cast is unchecked: a ChallengeViewModel is returned whatever class is asked for, so only
   * that class may be requested.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T =
    ChallengeViewModel(challengeInfo, statusReceiver, repository) as T
}
