/*
 * Stores configuration values in memory as group, name and value entries, where the group and name
 * together form the key. Adding a key that already exists throws an InvalidInputException. Lookups
 * and removals scan the list in order and return the stored value, or null when nothing matches.
 */
package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.errors.InvalidInputException
import co.solvilix.android.threeds.errors.InvalidInputTypes

internal class ConfigParametersImpl : ConfigParameters {
    companion object {
        private const val DEFAULT_GROUP = "default-group"
    }

    /**
     * Keeps entries in insertion order. Because addParam rejects repeats, at most one entry
     * matches any group and name pair.
     */
    private val params = arrayListOf<Param>()

    private fun paramExists(paramsList: ArrayList<Param>, param: Param): Boolean {
        return paramsList.any { isSame(it, param) }
    }

    private fun getParam(paramsList: List<Param>, group: String?, name: String): Param? {
        // The probe's empty value plays no part, since isSame compares only group and name. A null
        // group matches only entries stored with a null group.
        return paramsList.find { isSame(it, Param(group, name, "")) }
    }

    private fun removeParam(paramsList: ArrayList<Param>, group: String?, name: String): Param? {
        val param = paramsList.find { isSame(it, Param(group, name, "")) } ?: return null
        paramsList.remove(param)
        return param
    }

    // Two params are the same when both name and group match; the value is ignored.
    private fun isSame(param: Param, secondParam: Param): Boolean {
        return param.name == secondParam.name && param.group == secondParam.group
    }

    override fun addParam(groupName: String?, paramName: String, paramValue: String) {
        val param = Param(groupName, paramName, paramValue)
        if (paramExists(params, param)) {
            // The stored value stays unchanged, so a caller must remove the entry before adding a
            // new value under the same key.
            throw InvalidInputException(InvalidInputTypes.Duplicate.message)
        }
        params.add(param)
    }

    override fun getParamValue(groupName: String?, paramName: String): String? {
        val param = getParam(params, groupName, paramName)
        return param?.value
    }

    override fun removeParam(groupName: String?, paramName: String): String? {
        val param = removeParam(params, groupName, paramName)
        return param?.value
    }

    data class Param(val group: String? = DEFAULT_GROUP, val name: String, val value: String)
}
