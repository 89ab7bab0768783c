/*
 * Gathers device data by asking a fixed list of providers in turn and merging every entry they
 * return into one list. That list is then sorted with DeviceDataComparator. A fresh set of
 * providers is built on each collect call, so no provider state carries over from one call to the
 * next.
 */
package app.device.info

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.util.DisplayMetrics

import co.solvilix.android.threeds.data.DeviceData

class DeviceDataCollector(private val context: Context, private val label: String?) : DataCollectionController {

    /**
     * The label is handed only to SdkDataSource. The default Bluetooth adapter, which may be null,
     * is handed only to DeviceNameDataSource.
     */
    fun getProviders(): List<DeviceDataProvider> {
        return listOf(
            DeviceNameDataSource(context, BluetoothAdapter.getDefaultAdapter()), PlatformDataSource(),
            DeviceModelDataSource(), OsDataSource(),
            ScreenDataSource(context, DisplayMetrics()), LocaleDataSource(context), AdvertisingIdDataSource(context),
            IpAddressDataSource(context), LocationDataSource(context), SdkDataSource(label), DateTimeDataSource(),
            TelephonyDataSource(context),
            BuildDataSource(), BluetoothDataSource(context), BuildVersionDataSource(), WifiDataSource(context),
            SecureSettingsDataSource(context), GlobalSettingsDataSource(context), SystemSettingsDataSource(context),
            PackageDataSource(context), RuntimeDataSource(), StorageDataSource(context),
            EnvironmentDataSource()
        )
    }

    override fun collect(): List<DeviceData> {
        val data = mutableListOf<DeviceData>()

        // Nothing here catches, so an exception from any provider ends the whole collect call.
        // Before sorting, entries follow the order of the provider list.
        getProviders().forEach { data.addAll(it.collect()) }

        // Entries from all providers are returned in comparator order
        data.sortWith(DeviceDataComparator())

        return data
    }
}
