package app.device.info

import android.content.Context
import android.os.StatFs

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl

/**
 * Internal storage: total (A069) and available (A070) bytes of the volume holding the app's files.
 */
class StorageDataSource(private val context: Context) : DeviceDataProvider {
    override fun collect(): List<DeviceData> {
        // StatFs reads the volume here, so both values come from this one snapshot; available
        // excludes blocks reserved for root.
        val stat = StatFs(context.filesDir.path)
        return listOf(
            DeviceDataImpl("Total internal storage", "A069", read { stat.totalBytes }),
            DeviceDataImpl("Available internal storage", "A070", read { stat.availableBytes })
        )
    }
}
