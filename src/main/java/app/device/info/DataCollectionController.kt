package app.device.info

import co.solvilix.android.threeds.data.DeviceData

/**
 * Gathers the device parameters of all sources.
 */
interface DataCollectionController {
    /**
     * One list holding every source's parameters.
     */
    fun collect(): List<DeviceData>
}
