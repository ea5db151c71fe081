package co.solvilix.android.threeds.errors

/**
 * The default message wraps the description, and the default cause is a Throwable with that
 * message.
 */
data class InvalidInputException(
    val description: String,
    override val message: String = "Invalid input value because: $description",
    override val cause: Throwable = Throwable(message)
) : Exception()
