/*
 * Reports five android.os.Build strings, each wrapped into a Result by toResult.
 */
package app.device.info

import android.os.Build

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.toResult

/**
 * Build values: board (A042), bootloader (A043), brand (A044), device (A045) and display (A046).
 */
class BuildDataSource : DeviceDataProvider {
    /**
     * The values are read fresh on each collect call, and the list keeps the identifiers in
     * ascending order, A042 through A046.
     */
    override fun collect(): List<DeviceData> = listOf(
        DeviceDataImpl("Board", "A042", Build.BOARD.toResult()),
        DeviceDataImpl("Bootloader", "A043", Build.BOOTLOADER.toResult()),
        DeviceDataImpl("Brand", "A044", Build.BRAND.toResult()),
        DeviceDataImpl("Device", "A045", Build.DEVICE.toResult()),
        DeviceDataImpl("Display", "A046", Build.DISPLAY.toResult())
    )
}
