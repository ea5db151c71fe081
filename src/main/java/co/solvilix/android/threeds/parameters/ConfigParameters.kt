package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.errors.InvalidInputException

/**
 * Configuration values the host passes to initialize, keyed by group and name.
 */
interface ConfigParameters {
    /**
     * Adds a value; a value already present under the same group and name is not replaced.
     */
    @Throws(InvalidInputException::class)
    fun addParam(groupName: String?, paramName: String, paramValue: String)

    /**
     * The value under group and name, or null when there is none.
     */
    fun getParamValue(groupName: String?, paramName: String): String?

    /**
     * Removes the value under group and name and returns it, or null when there was none.
     */
    fun removeParam(groupName: String?, paramName: String): String?
}
