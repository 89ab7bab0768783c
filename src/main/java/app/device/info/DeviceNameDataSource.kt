package app.device.info

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.provider.Settings

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult

/**
 * The device name (C009): the one the user set in the settings (N MR1 on), else the Bluetooth
 * name, which needs BLUETOOTH_CONNECT from S on.
 */
class DeviceNameDataSource(private val context: Context, private val bluetoothAdapter: BluetoothAdapter?) : DeviceDataProvider {
    override fun collect(): List<DeviceData> {
        // DEVICE_NAME exists from N MR1. Without a value, the Bluetooth name is tried.
        val name = Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME).toResult()
        // A null adapter gives no value. A SecurityException from the Bluetooth name becomes
        // denied.
        return listOf(DeviceDataImpl("Device name", "C009", if (name is Result.Success) name else read { bluetoothAdapter?.name }))
    }
}
