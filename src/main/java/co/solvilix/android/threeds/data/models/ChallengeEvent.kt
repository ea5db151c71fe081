/*
 * Pairs a challenge event type with the challenge response it relates to.
 */
package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.ChallengeResponse

@Suppress("KDocUnresolvedReference")
internal data class ChallengeEvent(val eventType: ChallengeEventType, val challengeResponse: ChallengeResponse)
