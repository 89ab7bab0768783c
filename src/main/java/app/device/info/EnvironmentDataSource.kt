package app.device.info

import android.os.Environment

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl

/**
 * Environment values of the primary external storage: its state (A071), whether it is emulated
 * (A072) and whether it is removable (A073).
 */
class EnvironmentDataSource : DeviceDataProvider {
    /**
     * Booleans become "true" or "false" through read. A SecurityException becomes denied.
     */
    override fun collect(): List<DeviceData> = listOf(
        DeviceDataImpl("External storage state", "A071", read { Environment.getExternalStorageState() }),
        DeviceDataImpl("Is external storage emulated", "A072", read { Environment.isExternalStorageEmulated() }),
        DeviceDataImpl("Is external storage removable", "A073", read { Environment.isExternalStorageRemovable() })
    )
}
