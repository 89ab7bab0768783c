package app.device.info

import android.Manifest
import android.content.Context
import android.location.LocationManager

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.toResult

/**
 * Latitude (C011) and longitude (C012) of the latest last known location of the enabled
 * providers. Without ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION both are [denied].
 */
class LocationDataSource(private val context: Context) : DeviceDataProvider {
    override fun collect(): List<DeviceData> {
        // Either location permission is enough; without one the providers are never queried.
        val permitted = context.granted(Manifest.permission.ACCESS_FINE_LOCATION) ||
                context.granted(Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // getProviders(true) holds only the providers the granted permission opens.
        val location = if (permitted) manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time } else null
        // With permission but no last known fix, the null becomes a NullOrBlankValue failure
        // rather than denied.
        fun result(value: Double?) = if (permitted) value?.toString().toResult() else denied
        return listOf(
            DeviceDataImpl("Latitude", "C011", result(location?.latitude)),
            DeviceDataImpl("Longitude", "C012", result(location?.longitude))
        )
    }
}
