/*
 * Contract for an authentication service: it exposes the parameters for an authentication request,
 * launches a challenge screen that reports to a status receiver, and releases its resources.
 */
package app.threeds.net

import android.app.Activity
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.parameters.AuthenticationParameters

interface AuthService {
	val authenticationParameters: AuthenticationParameters

    // Challenge

    fun launchChallenge(
        activity: Activity,
        challengeInformation: ChallengeInformation,
        challengeStatusReceiver: ChallengeStatusReceiver,
        challengeRequestCode: Int
    )

    // Cleanup

    fun cleanup()
}
