/*
 * Runs challenge rounds: it builds challenge parameters from the user's entry, encrypts them over
 * the repository's secure channel, POSTs them to the ACS URL and checks the response against the
 * stored transaction. Outcomes go both to the optional status receiver callbacks and to the result
 * LiveData. Protocol failures first send an error message through the repository, and only then
 * post the failure. TimeoutWatcher drives the timeout LiveData and showErrorMessage of this class.
 */
package app.challenge.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.threeds.net.ApiRequest
import app.threeds.net.ChallengeRequest
import app.threeds.net.HttpExecutor
import app.threeds.net.HttpMethod
import app.threeds.sdk.impl.repository.ChallengeRepository
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.ChallengeEvent
import co.solvilix.android.threeds.data.models.ChallengeEventType
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ChallengeNoDataEntry
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ErrorMessage
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import co.solvilix.android.threeds.parameters.ChallengeParameters
import co.solvilix.android.threeds.parameters.ErrorMessageParameters
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.RequestBody

internal class ChallengeViewModel(
  internal val challengeInfo: ChallengeInformation,
  internal val statusReceiver: ChallengeStatusReceiver?,
  private val repository: ChallengeRepository,
) : ViewModel() {
  /**
   * Consumers observe success with the ChallengeEvent or failure with the caught exception; a
   * protocol exception is posted once its error message has been sent.
   */
  private val mutableResult = MutableLiveData<Result<ChallengeEvent>>()
  val result: LiveData<Result<ChallengeEvent>> = mutableResult
  /**
   * Posted by TimeoutWatcher once its timeout error message has been sent.
   */
  internal val mutableTimeout = MutableLiveData<Unit>()
  val timeout: LiveData<Unit> = mutableTimeout
  /**
   * Read once from the default config when the view model is built, so later config changes do not
   * affect it.
   */
  internal val sdkMaximumTimeoutMillis = ThreeDSConfig.default.sdkMaximumTimeoutMillis

  override fun onCleared() {
    // Cancels any running request or error-message coroutine; the CancellationException branch
    // below lets that cancellation propagate.
    viewModelScope.cancel()
    super.onCleared()
  }

  fun startChallenge(
    userEntry: String?,
    whitelistingDataEntry: WhitelistingDataEntry?,
  ) {
    // A blank entry counts as no entry: "  " gives a null data entry with NO_DATA_ENTRY set, while
    // "1234" gives data entry "1234" with the no-data field null.
    ChallengeParameters(challengeInfo)
      .copy(
        challengeDataEntry = userEntry?.let { if (it.isNotBlank()) userEntry else null },
        challengeNoDataEntry =
          if (userEntry.isNullOrBlank()) ChallengeNoDataEntry.NO_DATA_ENTRY else null,
        whitelistingDataEntry = whitelistingDataEntry,
      ).let { launchChallengeEvent(ChallengeEventType.CHALLENGE, it) }
  }

  fun launchChallengeEvent(
    challengeEventType: ChallengeEventType,
    parameters: ChallengeParameters,
  ) = viewModelScope.launch {
    try {
      withContext(Dispatchers.IO) {
        // The secure channel supplies the target URL, encrypts the request body and is also handed
        // to the request itself.
        val secureChannel = repository.secureChannel
        val challengeRequest =
          ChallengeRequest(
            method = HttpMethod.POST,
            path = secureChannel.acsUrl.toHttpUrl(),
            contentType = ApiRequest.joseType,
            payload = RequestBody.create(ApiRequest.joseType, secureChannel.encrypt(parameters)),
            responseType = ChallengeResponse::class.java,
            secureChannel = secureChannel,
          )
        val challengeResponse =
          HttpExecutor(repository.apiClient.httpClient, repository.apiClient.serializer).execute(challengeRequest)

        // The response must belong to this transaction and use the same protocol version.
        if (repository.challengeInfo.threeDSServerTransactionID != challengeResponse.threeDSServerTransID || repository.challengeInfo.acsTransactionID != challengeResponse.acsTransID || repository.challengeInfo.sdkTransID != challengeResponse.sdkTransID) {
          throw SDKProtocolException.transactionIdNotRecognised()
        } else if (repository.challengeInfo.messageVersion != challengeResponse.messageVersion) {
          throw SDKProtocolException.messageVersionNotSupport()
        } else {
          // A CANCEL round never reports completion even if the ACS marks the challenge completed,
          // and a missing transStatus is reported as NOT_AUTHENTICATED.
          if (challengeResponse.challengeCompletionInd == ChallengeCompletionIndicator.CHALLENGE_COMPLETED && challengeEventType != ChallengeEventType.CANCEL) {
            statusReceiver?.completed(
              CompletionEvent(
                challengeInfo.sdkTransID,
                challengeResponse.transStatus ?: TransactionStatus.NOT_AUTHENTICATED,
              ),
            )
          }
        }

        // postValue is used because this runs on the IO dispatcher, off the main thread.
        mutableResult.postValue(Result.success(ChallengeEvent(challengeEventType, challengeResponse)))
      }
    } catch (e: SDKRuntimeException) {
      handleRuntimeError(e)
      mutableResult.postValue(Result.failure(e))
    } catch (e: SDKProtocolException) {
      // A timed-out protocol error is also reported to the receiver as a runtime error before the
      // error message goes out.
      if (e.errorCode == ErrorCode.TransactionTimedOut) {
        statusReceiver?.runtimeError(
          RuntimeErrorEvent(
            e.errorCode.value,
            e.errorDescription,
          ),
        )
      }
      // The failure is posted from invokeOnCompletion, so observers see it only after the
      // error-message coroutine ends, whether it finished or was cancelled.
      showErrorMessage(ErrorMessageParameters(challengeInfo, e))
        .invokeOnCompletion { mutableResult.postValue(Result.failure(e)) }
    } catch (e: ErrorMessage) {
      // An ErrorMessage is reported to the receiver as a protocol error, with no error message
      // sent back.
      statusReceiver?.protocolError(ProtocolErrorEvent(challengeInfo.sdkTransID, e))
      mutableResult.postValue(Result.failure(e))
    } catch (e: CancellationException) {
      // The view model was cleared mid-request: nothing is left to report to.
      throw e
    } catch (e: Exception) {
      handleRuntimeError(e)
      mutableResult.postValue(Result.failure(e))
    }
  }

  /**
   * Falls back to "Unknown error." when the throwable has no message.
   */
  private fun handleRuntimeError(e: Throwable) {
    statusReceiver?.runtimeError(
      RuntimeErrorEvent(errorMessage = e.message ?: "Unknown error."),
    )
  }

  /**
   * Returns the launched Job so callers can chain work on its completion.
   */
  fun showErrorMessage(parameters: ErrorMessageParameters) =
    viewModelScope.launch {
      // The repository receives this view model along with the parameters.
      repository.sendErrorMessage(this@ChallengeViewModel, parameters)
    }
}
