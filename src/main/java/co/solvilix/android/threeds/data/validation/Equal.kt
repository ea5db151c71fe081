package co.solvilix.android.threeds.data.validation

/**
 * The field's toString() must equal [value]; checked by EqualValidator.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Equal(val value: String)
