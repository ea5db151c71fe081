/*
 * Builds the data an authentication request needs and starts the challenge screen. Reading
 * authenticationParameters fetches the SDK ephemeral public key and collects device information.
 * It turns that information into a JSON map with the companion's mapper, then pairs both with the
 * app ID and a transaction ID fixed for this instance. launchChallenge hands its receiver to
 * ChallengeActivity through a shared property before starting it, and cleanup deletes the
 * ephemeral key.
 */
package app.threeds.net

import android.app.Activity
import android.content.Context
import android.content.Intent
import co.solvilix.android.threeds.challenge.ChallengeActivity
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.DeviceInfoAggregator
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.crypto.SDKEphemeralKeyProvider
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.parameters.AuthenticationParameters
import co.solvilix.android.threeds.parameters.AuthenticationParameters.AReq
import app.threeds.KeyUtils
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

class AuthServiceImpl constructor(context: Context, internal val sdkAppId: String, internal val deviceInfoAggregator: DeviceInfoAggregator ) : AuthService {

    /**
     * Created on first read and then reused, so every authenticationParameters read on this
     * instance carries the same transaction ID, while a new AuthServiceImpl gets a new one.
     */
    private val lazyTransactionId = lazy { UUID.randomUUID().toString() }




    // AReq preparation

    override val authenticationParameters: AuthenticationParameters
        get()  {
            // Recomputed on each read; a missing key stops the build with SDKRuntimeException
            // before any device information is collected.
            val sdkEphemPubKey = SDKEphemeralKeyProvider.getSdkEphemPubKey()
                ?: throw SDKRuntimeException("SdkEphemPubKey can not retrieve.")


            val deviceInfo = deviceInfoAggregator.collectDeviceInformation()
            // The device information is turned into bytes and parsed back as a JSON object map;
            // bytes that do not parse surface as SDKProtocolException from toMap.
            return AuthenticationParameters( AReq(
                    sdkAppID = sdkAppId,
                    sdkEphemPubKey = KeyUtils.toEphemPubKey(sdkEphemPubKey),
                    sdkTransID = lazyTransactionId.value,
                    sdkMaxTimeout = ThreeDSConfig.default.sdkMaximumTimeoutMins
                ),
                facadeMapper.toMap(deviceInfo.toByteArray()))

        }

    override fun launchChallenge(
        activity: Activity,
        challengeInformation: ChallengeInformation,
        challengeStatusReceiver: ChallengeStatusReceiver,
        challengeRequestCode: Int
    ) {
        // Set before startActivity so the receiver is in place when the activity starts; because
        // it is a shared property, a later launch replaces it.
        ChallengeActivity.challengeStatusReceiver = challengeStatusReceiver
        val intent = Intent(activity, ChallengeActivity::class.java)
        intent.putExtra(ChallengeActivity.EXTRA_CHALLENGE_PARAMETERS, challengeInformation)
        activity.startActivity(intent)
    }

    override fun cleanup() {

        // Removes the SDK ephemeral key through the same provider that authenticationParameters
        // reads it from.
        SDKEphemeralKeyProvider.deleteKey()
        // cancel a coroutine scope
        try {
            CoroutineScope(Job() + Dispatchers.Default).cancel()
        } catch (e: IllegalStateException) {
            // ignored
        }
    }

    private companion object {

        // a freshly configured mapper on every access
        private val facadeMapper: ObjectMapper
            get() = ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false) // ignore unknown properties in JSON
                .configure(DeserializationFeature.FAIL_ON_NUMBERS_FOR_ENUMS, true) // fail if you see numerical ID of enum values, instead of names
                .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true) // allow unknown enum values and map them to `null` instead of throwing an exception
                .setSerializationInclusion(JsonInclude.Include.NON_NULL) // include only non-null properties on serialization
                .registerModule(KotlinModule()) // enable reflective Kotlin support for Jackson

        /**
         * Same parsing as JsonSerializer.toMap, but on the mapper it is called on. An IOException
         * becomes SDKProtocolException.
         */
        private fun ObjectMapper.toMap(data: ByteArray): Map<String, Any> {
            try {
                // MapTypeReference keeps the Map<String, Any> type for Jackson, so a top-level
                // JSON object becomes a map; Jackson's parse errors are IOExceptions and all
                // become an invalid-message SDKProtocolException.
                return this.readerFor(MapTypeReference()).readValue<Map<String, Any>>(data)
            } catch (e: IOException) {
                throw SDKProtocolException.invalidMessage(cause = e)
            }
        }
    }


}
