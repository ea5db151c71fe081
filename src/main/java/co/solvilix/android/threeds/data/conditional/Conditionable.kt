package co.solvilix.android.threeds.data.conditional

/**
 * The Conditionable interface declares the checking of [Conditional] conditions.
 */
internal interface Conditionable<T> {
    /**
     * The object whose fields are validated when invoked.
     */
    val data: T
    /**
     * Checks if the data matches the conditions.
     */
    operator fun invoke()
}
