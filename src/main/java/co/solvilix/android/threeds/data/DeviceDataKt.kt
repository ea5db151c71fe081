/*
 * Adds a hasData check on DeviceData entries, exposed to Java as DeviceDataKt.
 */
@file:JvmName("DeviceDataKt")

package co.solvilix.android.threeds.data

/**
 * True only when result is a Result.Success; any other result gives false.
 */
val DeviceData.hasData: Boolean
    get() = result is Result.Success
