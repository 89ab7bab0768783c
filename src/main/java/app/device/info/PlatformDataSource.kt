/*
 * Reports the platform identifier C001 as the fixed success value "Android", without looking
 * anything up on the device.
 */
package app.device.info

import co.solvilix.android.threeds.data.Result

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl

/**
 * The platform (C001).
 */
class PlatformDataSource : DeviceDataProvider {
    override fun collect(): List<DeviceData> = listOf(DeviceDataImpl("Platform", "C001", Result.Success("Android")))
}
