package co.solvilix.android.threeds.data.validation

/**
 * A string field must hold exactly [length] characters; checked by LengthValidator.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Length(val length: Int)
