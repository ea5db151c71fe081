/*
 * Contract for one-time setup of the SDK with optional configuration, locale and UI styling, a
 * readiness check, and access to the authentication service.
 */
package app.threeds.net

import android.content.Context
import co.solvilix.android.threeds.customization.UiCustomization
import co.solvilix.android.threeds.parameters.ConfigParameters
import java.util.Locale

interface SdkFacade {
    fun initialize(
        context: Context,
        configParameters: ConfigParameters?,
        locale: Locale?,
        uiCustomization: UiCustomization?
    )

    fun checkInitialized(context:Context)

    val service: AuthService
}
