package app.device.info

import co.solvilix.android.threeds.data.DeviceData

/**
 * A source of device parameters, each under its EMV device-information identifier.
 */
interface DeviceDataProvider {
    /**
     * Each entry holds a value or the reason it is unavailable.
     */
    fun collect(): List<DeviceData>
}
