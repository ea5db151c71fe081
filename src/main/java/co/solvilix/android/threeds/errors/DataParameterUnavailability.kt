/*
 * Singleton reasons a data parameter can be unavailable, each with a fixed code, for example RE04
 * for null or blank.
 */
package co.solvilix.android.threeds.errors

sealed class DataParameterUnavailability(val code: String) {
    object MarketOrRegionalRestriction : DataParameterUnavailability("RE01")
    object PlatformVersionNotSupportedOrDeprecated : DataParameterUnavailability("RE02")
    object PermissionRequired : DataParameterUnavailability("RE03")
    object NullOrBlankValue : DataParameterUnavailability("RE04")
}
