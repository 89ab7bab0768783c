package app.device.info

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult

/**
 * The SDK app id (C014), the label the collector is given, and the SDK version (C015).
 */
class SdkDataSource(private val label: String?) : DeviceDataProvider {
    /**
     * A null or blank label becomes a NullOrBlankValue failure; the version is always a success.
     */
    override fun collect(): List<DeviceData> = listOf(
        DeviceDataImpl("SDK app id", "C014", label.toResult()),
        DeviceDataImpl("SDK version", "C015", Result.Success(SDK_VERSION))
    )

    companion object {
        /** This SDK's version. */
        const val SDK_VERSION = "1.0"
    }
}
