/*
 * Rejects a list property holding more items than a MaxItem annotation allows, throwing an
 * invalid-format protocol error.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1

class MaxItemValidator<T : Any>(private val validation: MaxItem, private val instance: T, private val property: KProperty1<T, List<*>>) {
    operator fun invoke() {
        // The limit is inclusive: with size 3, three items pass and four throw.
        if (property.get(instance).size > validation.size) {
            throw SDKProtocolException.invalidFormat(property.name).copy(
                message = "${property.name} was exceeded maximum ${validation.size}."
            )
        }
    }
}
