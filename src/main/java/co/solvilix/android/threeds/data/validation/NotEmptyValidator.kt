/*
 * Throws a data-missing protocol error when a string property is empty or holds only whitespace.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1

class NotEmptyValidator<T : Any>(private val instance: T, private val property: KProperty1<T, String>) {
    operator fun invoke() {
        // A value such as "   " counts as missing.
        if (property.get(instance).isBlank()) {
            throw SDKProtocolException.dataMissing(property.name)
        }
    }
}
