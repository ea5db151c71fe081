/*
 * Rejects a string property longer than a MaxLength annotation allows, throwing an invalid-format
 * protocol error.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1

class MaxLengthValidator<T : Any>(private val validation: MaxLength, private val instance: T, private val property: KProperty1<T, String>) {
    operator fun invoke() {
        // The limit is inclusive: with length 5, "abcde" passes and "abcdef" throws.
        if (property.get(instance).length > validation.length) {
            throw SDKProtocolException.invalidFormat(property.name).copy(
                message = "${property.name} was exceeded maximum length."
            )
        }
    }
}
