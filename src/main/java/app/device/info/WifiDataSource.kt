/*
 * Builds eleven Wi-Fi entries from one WifiManager created with the source. The four connection
 * entries come from connectionInfo, which is read only when ACCESS_WIFI_STATE is granted; without
 * it, all four are denied. The capability flags query the manager directly through the read helper
 * and need no permission check here.
 */
package app.device.info

import android.Manifest
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.toResult

/**
 * Wi-Fi values (A028-A038). The connection needs ACCESS_WIFI_STATE; from O its BSSID and SSID also
 * need a location permission (else the platform gives placeholders), and from M the MAC address is
 * hidden from apps.
 */
class WifiDataSource(private val context: Context) : DeviceDataProvider {

    /**
     * Taken from the application context, so keeping it in a field does not hold on to an
     * activity.
     */
    private val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    @Suppress("DEPRECATION")
    override fun collect(): List<DeviceData> {
        // A null info stands for a missing permission in every connection entry below.
        val info = if (context.granted(Manifest.permission.ACCESS_WIFI_STATE)) wifiManager.connectionInfo else null
        // Below O no location permission is needed, so located is true there whatever is granted.
        val located = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                context.granted(Manifest.permission.ACCESS_FINE_LOCATION) ||
                context.granted(Manifest.permission.ACCESS_COARSE_LOCATION)
        // A network id of -1 becomes a null string, and so a NullOrBlankValue failure, just as a
        // blank SSID does.
        return listOf(
            DeviceDataImpl("MAC address", "A028", when {
                info == null -> denied
                // From M on, the MAC entry is unsupported even with the permission, and the value
                // is never read.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> unsupported
                else -> info.macAddress.toResult()
            }),
            DeviceDataImpl("BSSID", "A029", if (info != null && located) info.bssid.toResult() else denied),
            DeviceDataImpl("SSID", "A030", if (info != null && located) info.ssid.toResult() else denied),
            // -1 is the id of no network.
            DeviceDataImpl("Network id", "A031", if (info == null) denied else info.networkId.takeIf { it != -1 }?.toString().toResult()),
            DeviceDataImpl("Is 5GHz band supported", "A032", read { wifiManager.is5GHzBandSupported }),
            DeviceDataImpl("Is device to AP RTT supported", "A033", read { wifiManager.isDeviceToApRttSupported }),
            DeviceDataImpl("Is enhanced power reporting supported", "A034", read { wifiManager.isEnhancedPowerReportingSupported }),
            DeviceDataImpl("Is P2P supported", "A035", read { wifiManager.isP2pSupported }),
            DeviceDataImpl("Is preferred network offload supported", "A036", read { wifiManager.isPreferredNetworkOffloadSupported }),
            DeviceDataImpl("Is scan always available", "A037", read { wifiManager.isScanAlwaysAvailable }),
            DeviceDataImpl("Is TDLS supported", "A038", read { wifiManager.isTdlsSupported })
        )
    }
}
