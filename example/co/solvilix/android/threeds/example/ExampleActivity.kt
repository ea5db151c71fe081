package co.solvilix.android.threeds.example

import android.app.Activity
import android.os.Bundle
import app.threeds.net.ApiClient
import app.threeds.net.AuthService
import app.threeds.net.AuthenticationRequest
import app.threeds.net.HttpExecutor
import app.threeds.net.JsonSerializer
import app.threeds.net.SdkFacadeImpl
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.customization.ButtonCustomization
import co.solvilix.android.threeds.customization.ButtonType
import co.solvilix.android.threeds.customization.LabelCustomization
import co.solvilix.android.threeds.customization.TextBoxCustomization
import co.solvilix.android.threeds.customization.ToolbarCustomization
import co.solvilix.android.threeds.customization.UiCustomization
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import co.solvilix.android.threeds.parameters.ConfigParametersImpl
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A host app's payment screen: sends the SDK's AReq data to its 3DS Server (the address in
 * [EXTRA_SERVER_URL]), lets the SDK run the challenge the server asks for, and logs how it ended.
 */
class ExampleActivity : Activity(), ChallengeStatusReceiver {

    /**
     * Set once in onCreate, before the coroutine or any receiver callback can use it; end() calls
     * cleanup on this same instance.
     */
    private lateinit var service: AuthService

    /** The event that ended the challenge, or the failure before it; null until then. */
    @Volatile var outcome: Any? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sdk = SdkFacadeImpl()
        sdk.initialize(applicationContext, ConfigParametersImpl(), Locale.getDefault(), uiCustomization)
        // One service per transaction: each read of sdk.service makes a new one.
        service = sdk.service
        // Read once, so the AReq data that is logged is the same object that goes into the
        // request.
        val parameters = service.authenticationParameters
        println("AReq data sent to the 3DS Server: ${String(JsonSerializer().toBytes(parameters))}")
        // Not on the main thread: the network call.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val client = ApiClient.create()
                // A missing extra throws here and is recorded in outcome, like any network
                // failure.
                val request = AuthenticationRequest(intent.getStringExtra(EXTRA_SERVER_URL)!!, parameters)
                val response = HttpExecutor(client.httpClient, client.serializer).execute(request)
                // A reply without ARes, or without the fields forced below, throws a
                // NullPointerException. It is caught below and becomes the outcome.
                val ares = response.ares!!
                // Only the first 20 characters of the signed content are logged. The copy is used
                // only for the log line.
                println("3DS Server answered ${response.status}: ${ares.copy(acsSignedContent = "${ares.acsSignedContent?.take(20)}…")}")
                val info = ChallengeInformation(
                    ares.threeDSServerTransID, ares.acsTransID, ares.acsSignedContent!!, ares.sdkTransID, null,
                    ares.messageVersion, response.areq!!.sdkReferenceNumber,
                )
                // Back on the main thread, since the challenge is launched from this activity.
                runOnUiThread { service.launchChallenge(this@ExampleActivity, info, this@ExampleActivity, 1) }
            } catch (e: Exception) {
                println("Authentication failed: $e")
                // No receiver callback follows a failure here, so this is the only thing that ends
                // a wait on outcome.
                outcome = e
            }
        }
    }

    override fun completed(completionEvent: CompletionEvent) = end(completionEvent)
    override fun cancelled() = end("cancelled")
    override fun timedout() = end("timed out")
    override fun protocolError(protocolErrorEvent: ProtocolErrorEvent) = end(protocolErrorEvent)
    override fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent) = end(runtimeErrorEvent)

    /**
     * Every receiver callback ends here. The event is recorded first, and then the transaction's
     * service is cleaned up.
     */
    private fun end(event: Any) {
        println("Receiver: $event")
        outcome = event
        service.cleanup()
    }

    companion object {
        /** The Intent extra with the 3DS Server's AReq address. */
        const val EXTRA_SERVER_URL = "serverUrl"

        /** The host's styling of the challenge screen. */
        private val uiCustomization = UiCustomization(
            ToolbarCustomization(headerText = "Secure checkout"), LabelCustomization(textFontColor = "#212121"),
            TextBoxCustomization(borderWidth = 2), mapOf(ButtonType.Submit to ButtonCustomization(backgroundColor = "#1B5E20")),
        )
    }
}
