/*
 * Tests the SdkFacadeImpl lifecycle and ConfigParametersImpl. initialize must come before service
 * or checkInitialized, and only once. The service's authenticationParameters give the AReq and
 * device info, and cleanup makes them unavailable. Tests write to the global
 * ThreeDSConfig.default, so resetConfig restores it after each one.
 */
package co.solvilix.android.threeds

import app.threeds.KeyUtils
import app.threeds.net.JsonSerializer
import app.threeds.net.SdkFacadeImpl
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.crypto.SDKEphemeralKeyProvider
import co.solvilix.android.threeds.customization.*
import co.solvilix.android.threeds.errors.*
import co.solvilix.android.threeds.parameters.ConfigParametersImpl
import java.util.Locale
import java.util.UUID
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkSetupTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Returns the facade itself so calls can be chained.
     */
    private fun SdkFacadeImpl.init(ui: UiCustomization? = null) = apply { initialize(context, ConfigParametersImpl(), Locale.US, ui) }

    @After
    fun resetConfig() {
        ThreeDSConfig.default = ThreeDSConfig()
    }

    @Test
    fun initializeHandsOnTheUiCustomizationThenServiceWorksAndASecondInitializeThrows() {
        val ui = UiCustomization(ToolbarCustomization(), LabelCustomization(), TextBoxCustomization(), mapOf())
        val facade = SdkFacadeImpl().init(ui)
        assertSame(ui, ThreeDSConfig.default.uiCustomization)
        facade.checkInitialized(context)
        assertNotNull(facade.service.authenticationParameters)
        // A second initialize throws even without a UI customisation.
        assertThrows(SDKAlreadyInitializedException::class.java) { facade.init() }
    }

    @Test
    fun serviceBeforeInitializeThrows() {
        val facade = SdkFacadeImpl()
        assertThrows(SDKNotInitializedException::class.java) { facade.service }
        assertThrows(SDKNotInitializedException::class.java) { facade.checkInitialized(context) }
    }

    @Test
    fun authenticationParametersGiveTheAReqAndDeviceInfo() {
        // The minutes given here are reported unchanged as sdkMaxTimeout (7 gives 7).
        ThreeDSConfig.default = ThreeDSConfig(sdkMaximumTimeoutMins = 7)
        val facade = SdkFacadeImpl().init()
        val service = facade.service
        val params = service.authenticationParameters
        val areq = params.areq
        // Every access to service gives a new transaction sharing the same sdkAppID. Parameters
        // read twice from one service keep the same sdkTransID.
        val other = facade.service.authenticationParameters.areq
        // Parsing and printing again checks that sdkAppID is a UUID in canonical form.
        assertEquals(UUID.fromString(areq.sdkAppID).toString(), other.sdkAppID)
        // The AReq carries the provider's ephemeral public key in the form KeyUtils produces.
        assertEquals(KeyUtils.toEphemPubKey(SDKEphemeralKeyProvider.getSdkEphemPubKey()!!), areq.sdkEphemPubKey)
        assertEquals(areq.sdkTransID, service.authenticationParameters.areq.sdkTransID)
        assertNotEquals(areq.sdkTransID, other.sdkTransID)
        assertEquals(7, areq.sdkMaxTimeout)

        val json = JsonSerializer().run { toMap(toBytes(params)) }
        // The parameters serialise to exactly these three keys.
        assertEquals(setOf("areq", "device_info", "device_type"), json.keys)
        assertEquals(areq.sdkTransID, (json["areq"] as Map<*, *>)["sdkTransID"])
        val deviceInfo = json["device_info"] as Map<*, *>
        assertEquals("Android", (deviceInfo["DD"] as Map<*, *>)["C001"])
        assertTrue(deviceInfo["DPNA"] is Map<*, *>)
    }

    @Test
    fun cleanupThenAuthenticationParametersThrows() {
        val service = SdkFacadeImpl().init().service
        service.cleanup()
        // After cleanup, the same service refuses to build parameters.
        assertThrows(SDKRuntimeException::class.java) { service.authenticationParameters }
    }

    @Test
    fun configParametersAddGetRemoveAndRejectADuplicate() {
        val params = ConfigParametersImpl()
        params.addParam("g", "k", "v")
        assertEquals("v", params.getParamValue("g", "k"))
        assertNull(params.getParamValue("other", "k"))
        // Adding a duplicate group and key throws, and the first value is kept, as the next line
        // shows.
        assertThrows(InvalidInputException::class.java) { params.addParam("g", "k", "w") }
        // removeParam returns the value it removed.
        assertEquals("v", params.removeParam("g", "k"))
        assertNull(params.getParamValue("g", "k"))
    }
}
