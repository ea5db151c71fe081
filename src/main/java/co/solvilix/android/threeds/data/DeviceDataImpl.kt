/*
 * Data-class implementation of DeviceData, giving value equality, copy and toString.
 */
package co.solvilix.android.threeds.data

data class DeviceDataImpl(
    override val parameter: String,
    override val identifier: String,
    override val result: Result
) : DeviceData
