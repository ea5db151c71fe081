/*
 * Declares one device data entry: a parameter, its identifier and result.
 */
package co.solvilix.android.threeds.data

interface DeviceData {
    val parameter: String
    val identifier: String
    val result: Result
}
