/*
 * Reports three Bluetooth entries, coded A039 to A041, from the device's Bluetooth adapter. The
 * adapter is looked up once, lazily, through the application context, and every read then reuses
 * it. collect builds the list in a fixed order. The bonded-device entry is built in its own method
 * so that a SecurityException there gives a denied result instead of ending the whole collection.
 */
package app.device.info

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

import org.json.JSONObject

class BluetoothDataSource(val context: Context) : DeviceDataProvider {

    /**
     * The system service is fetched only on first use. The adapter may be null on hardware without
     * Bluetooth, so every caller reaches it through ?.
     */
    private val adapterLazy = lazy {
        (context.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    }

    override fun collect(): List<DeviceData> {
        return listOf(
            // Newer levels refuse the address and the bonded devices without BLUETOOTH_CONNECT.
            DeviceDataImpl("Hardware address", "A039", read { getBluetoothAdapter()?.address }),
            getBondedDevicesData(),
            DeviceDataImpl("Is enabled", "A041", getBluetoothAdapter()?.isEnabled.toString().toResult())
        )
    }

    fun getBondedDevicesData(): DeviceData {
        // A null adapter yields null here, which falls to the Failure branch below. On a
        // SecurityException the method returns at once and skips the JSON building.
        val bondedDevices = try {
            getBluetoothAdapter()?.bondedDevices
        } catch (e: SecurityException) {
            return DeviceDataImpl("Bonded devices", "A040", denied)
        }
        // Bonded devices are reported as a JSON array of name/address pairs
        val result =
            if (bondedDevices.isNullOrEmpty()) Result.Failure(DataParameterUnavailability.NullOrBlankValue)
            else Result.Success(bondedDevices.map {
                // Each bonded device becomes one object. The list's own toString then joins the
                // objects in brackets with ", ", so two devices give "[{...}, {...}]".
                JSONObject().apply {
                    put("name", it.name)
                    put("address", it.address)
                }
            }.toString())

        return DeviceDataImpl("Bonded devices", "A040", result)
    }

    /**
     * Every read in this class goes through this getter, so all of them share the one lazily
     * created adapter.
     */
    fun getBluetoothAdapter(): BluetoothAdapter? = adapterLazy.value
}
