package co.solvilix.android.threeds.errors

/**
 * Exception with a default message and a default cause repeating that message.
 */
data class SDKAlreadyInitializedException(
    override val message: String = "SDK is already initialized",
    override val cause: Throwable = Throwable(message)
) : Exception()
