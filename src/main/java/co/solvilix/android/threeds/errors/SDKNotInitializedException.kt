package co.solvilix.android.threeds.errors

/**
 * Exception with a default message and a default cause repeating that message.
 */
data class SDKNotInitializedException(
    override val message: String = "SDK not initialized",
    override val cause: Throwable = Throwable(message)
) : Exception()
