/*
 * Reports Build.MODEL, wrapped by toResult, as the only entry.
 */
package app.device.info

import android.os.Build

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.toResult

/**
 * The device model (C002).
 */
class DeviceModelDataSource : DeviceDataProvider {
    /**
     * Build.MODEL is read fresh on each collect call.
     */
    override fun collect(): List<DeviceData> = listOf(DeviceDataImpl("Device model", "C002", Build.MODEL.toResult()))
}
