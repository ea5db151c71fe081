package app.challenge.viewmodel

/**
 * A challenge fragment; the activity sets itself as [callbacks] on each one it shows.
 */
interface ChallengeFragmentListener {
    /**
     * Null until the activity sets it; the fragment's answers are dropped while it is null.
     */
    var callbacks: ChallengeCallbacks?
}
