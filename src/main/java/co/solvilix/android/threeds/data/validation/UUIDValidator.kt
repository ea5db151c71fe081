/*
 * Requires a string property to be a non-blank UUID in canonical text form.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1

class UUIDValidator<T : Any>(private val instance: T, private val property: KProperty1<T, String>) {
    operator fun invoke() {
        val value = property.get(instance)
        if (value.isBlank()) {
            throw SDKProtocolException.dataMissing(property.name)
        }
        try {
            // The round trip rejects text that fromString accepts but prints differently, such as
            // upper-case hex digits.
            if (java.util.UUID.fromString(value).toString() != value) {
                throw SDKProtocolException.invalidFormat(property.name)
            }
        } catch (exception: IllegalArgumentException) {
            throw SDKProtocolException.invalidFormat(property.name)
        }
    }
}
