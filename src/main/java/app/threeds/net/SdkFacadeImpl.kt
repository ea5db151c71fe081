/*
 * Holds the SDK's one-time setup state and gates service access on it. initialize stores the
 * application context, puts the UI customization into the shared ThreeDSConfig and runs
 * SdkBootstrap. Only after that can service and checkInitialized succeed; before it, both throw
 * SDKNotInitializedException.
 */
package app.threeds.net

import android.content.Context
import co.solvilix.android.threeds.core.DeviceInfoAggregator
import co.solvilix.android.threeds.core.SdkAppIdManager
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.customization.UiCustomization
import co.solvilix.android.threeds.errors.SDKAlreadyInitializedException
import co.solvilix.android.threeds.errors.SDKNotInitializedException
import co.solvilix.android.threeds.parameters.ConfigParameters
import app.threeds.setup.SdkBootstrap
import java.util.Locale

class SdkFacadeImpl : SdkFacade {

    private var initialized = false

    private lateinit var context: Context

    override fun initialize(
        applicationContext: Context,
        configParameters: ConfigParameters?,
        locale: Locale?,
        uiCustomization: UiCustomization?
    ) {
        // A second call throws SDKAlreadyInitializedException; the flag is set last, so if
        // SdkBootstrap throws, the flag stays false and a later call runs setup again.
        if (!initialized) {
            this.context = applicationContext
            // The challenge screen reads its styling from the shared config.
            ThreeDSConfig.default = ThreeDSConfig.default.copy(uiCustomization = uiCustomization)

            // do some initial setup
            SdkBootstrap()

            // we are now initialized
            initialized = true

        } else {
            throw SDKAlreadyInitializedException()
        }
    }

    /**
     * Each read builds a new AuthServiceImpl, so two reads yield services with different
     * transaction IDs.
     */
    override val service: AuthService
        get() {
            if (!initialized) {
                throw SDKNotInitializedException()
            }

            // build the service from the stored application context
            return AuthServiceImpl(context, SdkAppIdManager(context).getSdkAppId(), DeviceInfoAggregator(context))
        }

    override fun checkInitialized(context: Context) {
        if (!initialized) {
            throw SDKNotInitializedException()
        }
    }
}
