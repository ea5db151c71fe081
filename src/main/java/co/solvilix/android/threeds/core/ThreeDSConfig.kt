package co.solvilix.android.threeds.core

import co.solvilix.android.threeds.customization.UiCustomization
import java.util.concurrent.TimeUnit

/**
 * SDK-wide settings, read from [default] when a request or a challenge starts.
 *
 * @property sdkMaximumTimeoutMins the SDK maximum time-out sent in the AReq (sdkMaxTimeout).
 * @property sdkMaximumTimeoutMillis how long a challenge may run; the same time as
 * sdkMaximumTimeoutMins unless given, so a test can shorten it without changing the AReq.
 * @property requestMaximumTimeoutMillis the connect, write and read time-out of each HTTP request.
 * @property challengeProcessingScreenMinimumTime how long, in milliseconds, the processing screen
 * stays up at least.
 * @property uiCustomization the host's styling of the challenge screen, or null for the default.
 */
data class ThreeDSConfig(
    val sdkMaximumTimeoutMins: Int = 5,
    val sdkMaximumTimeoutMillis: Long = TimeUnit.MINUTES.toMillis(sdkMaximumTimeoutMins.toLong()),
    val requestMaximumTimeoutMillis: Long = 10_000L,
    val challengeProcessingScreenMinimumTime: Long = 2_000L,
    val uiCustomization: UiCustomization? = null
) {
    companion object {
        /**
         * The settings in force; initialize stores the UiCustomization here, and a host or a test
         * may replace the whole value.
         */
        @Volatile
        var default = ThreeDSConfig()
    }
}
