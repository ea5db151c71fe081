package co.solvilix.android.threeds.data.validation

/**
 * A list field may hold at most [size] items; checked by MaxItemValidator.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class MaxItem(val size: Int)
