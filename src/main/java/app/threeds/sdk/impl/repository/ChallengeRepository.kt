package app.threeds.sdk.impl.repository

import app.challenge.viewmodel.ChallengeViewModel
import app.threeds.net.ApiClient
import app.threeds.net.ApiRequest
import app.threeds.net.ErrorMessageRequest
import app.threeds.net.HttpExecutor
import app.threeds.net.HttpMethod
import app.threeds.net.JoseSecureChannel
import app.threeds.net.SecureChannel
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.events.ErrorMessage
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import co.solvilix.android.threeds.parameters.ErrorMessageParameters
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * What a challenge's view model talks to the ACS through. The secure channel is set up here, so
 * an unreadable ACS signed content fails before the first CReq.
 */
internal class ChallengeRepository(val challengeInfo: ChallengeInformation) {

    /**
     * One client per repository; each Erro send builds its own HttpExecutor on it.
     */
    val apiClient: ApiClient = ApiClient.create()

    val secureChannel: SecureChannel = JoseSecureChannel(challengeInfo)

    /**
     * Sends the parameters to the ACS as an encrypted Erro message and reports it as a protocol
     * error, except a time-out, which TimeoutWatcher reports itself. A send that fails is reported
     * as a runtime error; nothing is thrown, as the callers run it in a bare launch.
     */
    suspend fun sendErrorMessage(viewModel: ChallengeViewModel, parameters: ErrorMessageParameters) {
        try {
            // Encryption is inside the try, so a failure to encrypt is reported as a runtime
            // error, the same as a failed send.
            val request = ErrorMessageRequest(
                method = HttpMethod.POST,
                path = secureChannel.acsUrl.toHttpUrl(),
                contentType = ApiRequest.joseType,
                payload = secureChannel.encrypt(parameters).toRequestBody(ApiRequest.joseType),
                responseType = ErrorMessage::class.java,
                secureChannel = secureChannel
            )
            // The response to the Erro message is not used; only whether the send threw matters.
            HttpExecutor(apiClient.httpClient, apiClient.serializer).execute(request)
        } catch (e: Exception) {
            // With a null statusReceiver the failure is reported nowhere.
            viewModel.statusReceiver?.runtimeError(
                RuntimeErrorEvent(errorMessage = e.message ?: "Unknown error.")
            )
            // Returning here keeps a failed send from also being reported as a protocol error, so
            // the receiver hears of it once.
            return
        }

        val errorCode = parameters.errorCode
        // With a null errorCode nothing is reported, even after a successful send.
        if (errorCode != null && errorCode != ErrorCode.TransactionTimedOut) {
            // The event's id comes from challengeInfo, while the ErrorMessage keeps the ids given
            // in the parameters.
            viewModel.statusReceiver?.protocolError(
                ProtocolErrorEvent(
                    challengeInfo.sdkTransID,
                    ErrorMessage(
                        threeDSServerTransID = parameters.threeDSServerTransID,
                        acsTransID = parameters.acsTransID,
                        sdkTransID = parameters.sdkTransID,
                        messageVersion = parameters.messageVersion,
                        errorCode = errorCode,
                        errorComponent = parameters.errorComponent,
                        errorDescription = parameters.errorDescription,
                        errorDetail = parameters.errorDetail,
                        errorMessageType = parameters.errorMessageType
                    )
                )
            )
        }
    }
}
