package co.solvilix.android.threeds.errors

/**
 * Kinds of invalid input with readable messages; only Duplicate is defined.
 */
sealed class InvalidInputTypes(val message: String) {
    object Duplicate : InvalidInputTypes("Item already exists")
}
