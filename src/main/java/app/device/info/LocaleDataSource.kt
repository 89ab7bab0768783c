package app.device.info

import android.content.Context
import androidx.core.os.ConfigurationCompat

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.toResult
import java.util.TimeZone

/**
 * The app's locale as a language tag (C005), such as "en-US", and the time zone id (C006).
 */
class LocaleDataSource(private val context: Context) : DeviceDataProvider {
    /**
     * Uses the first of the app's configured locales and the process's default time zone, e.g.
     * "UTC".
     */
    override fun collect(): List<DeviceData> = listOf(
        DeviceDataImpl("Locale", "C005", ConfigurationCompat.getLocales(context.resources.configuration)[0]?.toLanguageTag().toResult()),
        DeviceDataImpl("Time zone", "C006", TimeZone.getDefault().id.toResult())
    )
}
