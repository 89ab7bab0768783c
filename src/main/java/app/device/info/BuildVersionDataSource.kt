package app.device.info

import android.os.Build

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.toResult

/**
 * Build.VERSION values: codename (A047), incremental (A048), SDK level (A049) and security patch
 * (A050, from M on).
 */
class BuildVersionDataSource : DeviceDataProvider {
    override fun collect(): List<DeviceData> = listOf(
        DeviceDataImpl("Codename", "A047", Build.VERSION.CODENAME.toResult()),
        DeviceDataImpl("Incremental", "A048", Build.VERSION.INCREMENTAL.toResult()),
        DeviceDataImpl("SDK level", "A049", read { Build.VERSION.SDK_INT }),
        DeviceDataImpl("Security patch", "A050",
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Build.VERSION.SECURITY_PATCH.toResult() else unsupported)
    )
}
