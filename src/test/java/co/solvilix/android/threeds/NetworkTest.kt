/*
 * Tests the HTTP layer. One test sends a real AReq to the StandInServer and expects a challenge
 * for the same transaction. The other queues replies on a MockWebServer and checks how
 * HttpExecutor sorts each one into a result, a thrown ErrorMessage, an SDKProtocolException or an
 * SDKRuntimeException. Each execute call takes the next queued reply, so the replies must be
 * queued in the order of the calls.
 */
package co.solvilix.android.threeds

import android.app.Activity
import app.threeds.net.ApiClient
import app.threeds.net.ApiRequest
import app.threeds.net.AuthenticationRequest
import app.threeds.net.ErrorMessageRequest
import app.threeds.net.HttpExecutor
import app.threeds.net.HttpMethod
import app.threeds.net.JsonSerializer
import app.threeds.net.SdkFacadeImpl
import app.threeds.net.SecureChannel
import co.solvilix.android.threeds.data.AuthenticationResponse.AuthenticationStatus
import co.solvilix.android.threeds.data.ThreeDSParameters
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.ErrorMessage
import co.solvilix.android.threeds.parameters.AuthenticationParameters
import co.solvilix.android.threeds.parameters.ConfigParametersImpl
import co.solvilix.android.threeds.standin.StandInServer
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    @Test
    fun areqFromARealServiceIsAnsweredWithAChallengeForItsTransaction() = StandInServer().use { server ->
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val params = SdkFacadeImpl().run { initialize(host, ConfigParametersImpl(), Locale.US, null); service }
            .authenticationParameters
        val client = ApiClient.create()
        val response = runBlocking {
            HttpExecutor(client.httpClient, client.serializer).execute(AuthenticationRequest(server.areqUrl("01"), params))
        }
        assertEquals(AuthenticationStatus.CHALLENGE, response.status)
        // The ARes must answer the transaction the AReq announced.
        assertEquals(params.areq.sdkTransID!!, response.ares!!.sdkTransID)
    }

    @Test
    fun executorSortsRepliesAndFailuresIntoResultsAndErrors() {
        StandInServer().close() // writes the trust store the JVM is pointed at; any OkHttpClient needs it
        val web = MockWebServer().apply { start() }
        val url = web.url("/").toString()
        // A 300 ms read timeout makes the 2-second header delay below a timeout.
        val executor = HttpExecutor(OkHttpClient.Builder().readTimeout(300, TimeUnit.MILLISECONDS).build(), JsonSerializer())
        // This channel's decryptJson just parses the text, so JOSE-typed replies to the Erro
        // request are plain JSON here. encrypt is never reached.
        val channel = object : SecureChannel {
            override val acsUrl = url
            override fun encrypt(parameters: ThreeDSParameters) = error("unused")
            override fun decryptJson(encryptedData: String) = JSONObject(encryptedData)
        }
        // An empty AReq is enough, because the mock's reply does not depend on the request.
        val areq = AuthenticationRequest(url, AuthenticationParameters(AuthenticationParameters.AReq(), emptyMap()))
        val erroRequest = ErrorMessageRequest(
            HttpMethod.POST, url.toHttpUrl(), ApiRequest.joseType, "{}".toRequestBody(ApiRequest.joseType),
            ErrorMessage::class.java, channel,
        )
        val erro = """{"messageType":"Erro","messageVersion":"2.2.0","errorCode":"305"}"""
        fun reply(code: Int, body: String = "{}", type: String = "application/json") =
            web.enqueue(MockResponse().setResponseCode(code).setHeader("Content-Type", type).setBody(body))
        // Returns the exception thrown by an AReq call, or null if it succeeded.
        fun failure() = runCatching { runBlocking { executor.execute(areq) } }.exceptionOrNull()

        // Each of these status codes becomes an SDKRuntimeException.
        for (code in listOf(302, 404, 503)) reply(code).also { assertTrue("$code", failure() is SDKRuntimeException) }
        // A JSON Erro sent as the AReq reply is thrown as an ErrorMessage, with code 305 read as
        // TransactionDataNotValid.
        reply(200, erro)
        assertEquals(ErrorCode.TransactionDataNotValid, (failure() as ErrorMessage).errorCode)
        // The same Erro, with a JOSE type and through the Erro request, is returned as the result
        // instead of being thrown.
        reply(200, erro, "application/jose;charset=UTF-8")
        assertEquals(ErrorCode.TransactionDataNotValid, runBlocking { executor.execute(erroRequest) }.errorCode)
        // A JOSE-typed body that the AReq path cannot read becomes a runtime error.
        reply(200, "eyJ.a.b.c.d", "application/jose;charset=UTF-8")
        assertTrue(failure() is SDKRuntimeException)
        // Headers arriving after the read timeout become a protocol error with
        // TransactionTimedOut.
        web.enqueue(MockResponse().setBody("{}").setHeadersDelay(2, TimeUnit.SECONDS))
        assertEquals(ErrorCode.TransactionTimedOut, (failure() as SDKProtocolException).errorCode)
        // Once the server is shut down, no connection can be made, which gives a runtime error.
        web.shutdown()
        assertTrue(failure() is SDKRuntimeException)
    }
}
