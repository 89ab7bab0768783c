package app.device.info

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability
import java.util.concurrent.Executors

/**
 * The advertising id (C007) from Google Play services. Play services refuses the call on the main
 * thread, so it runs on a thread of its own while collect() waits. Without Play services (or when
 * it fails) there is no value.
 */
class AdvertisingIdDataSource(private val context: Context) : DeviceDataProvider {
    override fun collect(): List<DeviceData> {
        // A new executor per call. It is shut down in finally, so no thread is left behind.
        val executor = Executors.newSingleThreadExecutor()
        val result = try {
            // get() blocks until Play services answers.
            executor.submit<String?> { AdvertisingIdClient.getAdvertisingIdInfo(context).id }.get().toResult()
        } catch (e: Exception) {
            // Missing Play services, an interrupted wait or any other error all report
            // NullOrBlankValue.
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        } finally {
            executor.shutdown()
        }
        return listOf(DeviceDataImpl("Advertising id", "C007", result))
    }
}
