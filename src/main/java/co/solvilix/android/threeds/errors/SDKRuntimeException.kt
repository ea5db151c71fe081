package co.solvilix.android.threeds.errors

/**
 * An SDK failure that is not a protocol error, such as a failed connection or a missing key.
 */
data class SDKRuntimeException(
    override val message: String,
    override val cause: Throwable? = null
) : RuntimeException()
