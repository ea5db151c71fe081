/*
 * Rejects a string property whose length is not exactly the count in a Length annotation, throwing
 * an invalid-format protocol error.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1

class LengthValidator<T : Any>(private val validation: Length, private val instance: T, private val property: KProperty1<T, String>) {
    operator fun invoke() {
        // The match must be exact: with length 4, both "abc" and "abcde" fail.
        if (property.get(instance).length != validation.length) {
            throw SDKProtocolException.invalidFormat(property.name).copy(
                message = "${property.name} was unmatched with ${validation.length} length."
            )
        }
    }
}
