package app.device.info

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl

/**
 * Runtime values: available processors (A065) and the maximum, total and free memory in bytes
 * (A066-A068).
 */
class RuntimeDataSource : DeviceDataProvider {
    override fun collect(): List<DeviceData> {
        // These are this process's JVM heap figures, not device RAM; total and free shift as the
        // heap grows and is collected.
        val runtime = Runtime.getRuntime()
        return listOf(
            DeviceDataImpl("Available processors", "A065", read { runtime.availableProcessors() }),
            DeviceDataImpl("Max memory", "A066", read { runtime.maxMemory() }),
            DeviceDataImpl("Total memory", "A067", read { runtime.totalMemory() }),
            DeviceDataImpl("Free memory", "A068", read { runtime.freeMemory() })
        )
    }
}
