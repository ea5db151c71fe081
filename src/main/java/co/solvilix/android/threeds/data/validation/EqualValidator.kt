/*
 * Checks that one property of an object, as text, equals the value in an Equal annotation.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1

class EqualValidator<T : Any>(private val validation: Equal, private val instance: T, private val property: KProperty1<T, *>) {
    operator fun invoke() {
        // A null value becomes the text "null" here, so it passes only when Equal's value is
        // exactly that text.
        val value = property.get(instance).toString()
        if (value != validation.value) {
            throw SDKProtocolException.invalidMessage(property.name).copy(
                message = "${property.name} was expected ${validation.value} but received $value."
            )
        }
    }
}
