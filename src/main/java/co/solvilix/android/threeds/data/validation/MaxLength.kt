package co.solvilix.android.threeds.data.validation

/**
 * A string field may hold at most [length] characters; checked by MaxLengthValidator.
 *
 * Only FIELD is a target so that on a constructor property the annotation lands on the backing
 * field, where Validator reads it.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class MaxLength(val length: Int)
