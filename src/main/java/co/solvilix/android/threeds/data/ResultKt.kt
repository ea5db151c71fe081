/*
 * Converts a nullable string into a Result, so that null, empty or whitespace-only text becomes a
 * failure.
 */
@file:JvmName("ResultKt")

package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.errors.DataParameterUnavailability

fun String?.toResult(): Result {
    return if (this.isNullOrBlank()) {
        Result.Failure(DataParameterUnavailability.NullOrBlankValue)
    } else {
        Result.Success(this)
    }
}
