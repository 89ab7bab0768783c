package app.device.info

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.toResult
import java.net.Inet4Address

/**
 * The IP address of the active network (C010), an IPv4 one when it has one. It needs
 * ACCESS_NETWORK_STATE and M, where the active network was added.
 */
class IpAddressDataSource(private val context: Context) : DeviceDataProvider {
    override fun collect(): List<DeviceData> {
        val result = when {
            // activeNetwork exists only from M on.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> unsupported
            // The permission is checked before any lookup, so a missing grant reports denied
            // rather than throwing.
            !context.granted(Manifest.permission.ACCESS_NETWORK_STATE) -> denied
            else -> {
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // No active network, or no link properties, gives no value.
                manager.getLinkProperties(manager.activeNetwork)?.linkAddresses?.map { it.address }
                    ?.filterNot { it.isLoopbackAddress || it.isLinkLocalAddress }
                    ?.minByOrNull { if (it is Inet4Address) 0 else 1 }?.hostAddress.toResult()
            }
        }
        return listOf(DeviceDataImpl("IP address", "C010", result))
    }
}
