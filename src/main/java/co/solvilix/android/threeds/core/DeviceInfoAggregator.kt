package co.solvilix.android.threeds.core

import android.content.Context
import android.os.Build
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.hasData
import co.solvilix.android.threeds.data.toResult
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/**
 * Collects the device information that the AReq carries as device_info.
 */
class DeviceInfoAggregator(private val context: Context) {

    /**
     * The device information as JSON text: {"DV": version, "DD": {identifier: value} for the
     * parameters that have data, "DPNA": {identifier: reason code} for those that don't}.
     */
    fun collectDeviceInformation(): String {
        // Read anew on each call, so a changed locale or time zone shows in the next AReq.
        val deviceData = collectDeviceData()
        // Each parameter goes into exactly one of DD and DPNA, as hasData decides.
        val (available, unavailable) = deviceData.partition { it.hasData }
        // Identifiers must be distinct: associate keeps only the last value for equal keys. E.g.
        // DD holds "C001": "Android".
        return JSONObject()
            .put("DV", DATA_VERSION)
            .put("DD", JSONObject(available.associate { it.identifier to it.result.resultString }))
            .put("DPNA", JSONObject(unavailable.associate { it.identifier to it.result.resultString }))
            .toString()
    }

    /**
     * A small set of platform parameters; a null or blank value is reported as unavailable by
     * toResult.
     */
    private fun collectDeviceData(): List<DeviceData> {
        // Height comes first, and both follow the current orientation, e.g. a 1080-wide portrait
        // screen of 2340 rows is sent as "2340x1080".
        val metrics = context.resources.displayMetrics
        return listOf(
            DeviceDataImpl("Platform", "C001", PLATFORM.toResult()),
            DeviceDataImpl("Device Model", "C002", Build.MODEL.toResult()),
            DeviceDataImpl("OS Name", "C003", Build.VERSION.CODENAME.toResult()),
            DeviceDataImpl("OS Version", "C004", Build.VERSION.RELEASE.toResult()),
            DeviceDataImpl("Locale", "C005", Locale.getDefault().toLanguageTag().toResult()),
            DeviceDataImpl("Time zone", "C006", TimeZone.getDefault().id.toResult()),
            DeviceDataImpl(
                "Screen Resolution",
                "C008",
                "${metrics.heightPixels}x${metrics.widthPixels}".toResult()
            )
        )
    }

    private companion object {
        private const val DATA_VERSION = "1.0"
        private const val PLATFORM = "Android"
    }
}
