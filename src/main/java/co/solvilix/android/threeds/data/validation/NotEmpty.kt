package co.solvilix.android.threeds.data.validation

/**
 * A string field must not be blank; checked by NotEmptyValidator.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class NotEmpty
