package co.solvilix.android.threeds.data

/**
 * Marker interface for parameter objects that can be converted with [toJSONObject].
 */
interface ThreeDSParameters
