package co.solvilix.android.threeds.data.conditional

import kotlin.reflect.KClass

/**
 * The Conditional annotation defines the Conditionable classes to check the conditions on the per data class basis.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
internal annotation class Conditional(val using: KClass<*>)
