/*
 * Stamps the moment collect runs as a 14-digit UTC timestamp.
 */
package app.device.info

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The date and time of the collection in UTC (C017), as YYYYMMDDHHMMSS.
 */
class DateTimeDataSource : DeviceDataProvider {
    override fun collect(): List<DeviceData> {
        // Locale.US keeps ASCII digits; a formatter per call shares no SimpleDateFormat between
        // threads.
        val format = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // The only entry here built as Success directly, never a failure.
        return listOf(DeviceDataImpl("Date and time", "C017", Result.Success(format.format(Date()))))
    }
}
