/*
 * Two event kinds, CHALLENGE and CANCEL, that tag each ChallengeEvent.
 */
package co.solvilix.android.threeds.data.models

@Suppress("KDocUnresolvedReference")
internal enum class ChallengeEventType {
    CHALLENGE,
    CANCEL,
}
