package co.solvilix.android.threeds.data.conditional

import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.MessageExtension
import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties

/**
 * Walks an object graph and runs the checker named by each Conditional annotation it finds.
 */
internal class ConditionalInvocation<T : Any> {
    private fun invokeConditionalClass(conditional: Conditional, data: T) {
        // Unknown checker classes are ignored silently, so a new Conditionable must be added to
        // this mapping to take effect.
        val conditionable = when (conditional.using) {
            ChallengeResponseConditional::class -> ChallengeResponseConditional(data as ChallengeResponse)
            MessageExtensionConditional::class -> MessageExtensionConditional(data as MessageExtension)
            else -> null
        }
        conditionable?.invoke()
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(SDKProtocolException::class)
    fun invoke(data: T) {
        // Find a custom annotation on the class
        if (data::class.java.isAnnotationPresent(Conditional::class.java)) {
            val conditional = data::class.java.getAnnotation(Conditional::class.java)
                ?: return
            invokeConditionalClass(conditional, data)
        }

        // Find all nested object properties in data object
        val nestedObjectsInData = data::class.memberProperties
        // Only properties that are annotated objects or Lists are descended into; other values are
        // skipped, which stops the walk from recursing into plain types.
        nestedObjectsInData.forEach { prop ->
            val obj = (prop as KProperty1<Any, *>).get(data)

            // Find a custom annotation on the object class and trigger the invocation process if it presents
            obj?.let {
                if (it::class.java.isAnnotationPresent(Conditional::class.java)) {
                    // An annotated child is checked and then has its own properties searched too.
                    invoke(it as T)
                }

                // check if it is a List
                if (it is List<*>) {
                    // Each list item is searched recursively, whether or not the item itself is
                    // annotated.
                    it.forEach { item ->
                        invoke(item as T)
                    }
                }
            }
        }
    }
}
