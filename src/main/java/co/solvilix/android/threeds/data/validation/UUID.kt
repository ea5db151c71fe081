package co.solvilix.android.threeds.data.validation

/**
 * A string field must be a UUID in its canonical lowercase form; checked by UUIDValidator.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class UUID
