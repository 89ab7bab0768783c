package app.device.info

import android.os.Build

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.toResult

/**
 * The OS name (C003), the name of the running API level such as "VANILLA_ICE_CREAM", and the OS
 * version (C004), such as "15".
 */
class OsDataSource : DeviceDataProvider {
    /**
     * The name is the last VERSION_CODES field whose value equals SDK_INT; no match becomes a
     * NullOrBlankValue failure.
     */
    override fun collect(): List<DeviceData> = listOf(
        DeviceDataImpl("OS name", "C003", Build.VERSION_CODES::class.java.fields
            .lastOrNull { it.getInt(null) == Build.VERSION.SDK_INT }?.name.toResult()),
        DeviceDataImpl("OS version", "C004", Build.VERSION.RELEASE.toResult())
    )
}
