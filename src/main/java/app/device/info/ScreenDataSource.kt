/*
 * Reports the full display size in pixels as one C008 entry. Each collect call overwrites the
 * DisplayMetrics passed in with the default display's real metrics, then formats them as width x
 * height.
 */
package app.device.info

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

/**
 * The screen resolution in pixels (C008), width x height of the whole display, such as "1080x1920".
 */
class ScreenDataSource(private val context: Context, private val displayMetrics: DisplayMetrics) : DeviceDataProvider {
    override fun collect(): List<DeviceData> {
        @Suppress("DEPRECATION")
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(displayMetrics)
        // For example, a 1080 by 2400 display gives "1080x2400".
        val resolution = "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}"
        return listOf(DeviceDataImpl("Screen resolution", "C008", Result.Success(resolution)))
    }
}
