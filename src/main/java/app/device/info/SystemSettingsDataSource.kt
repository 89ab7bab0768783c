package app.device.info

import android.content.Context
import android.provider.Settings

/**
 * Settings.System values: A058 FONT_SCALE, A059 SCREEN_BRIGHTNESS, A060 SCREEN_OFF_TIMEOUT and A061 TIME_12_24.
 */
class SystemSettingsDataSource(private val context: Context) : DeviceDataProvider {
    /**
     * Each pair is an EMV identifier and the Settings.System key read for it.
     */
    override fun collect() = context.settings(
        Settings.System::getString,
        "A058" to Settings.System.FONT_SCALE, "A059" to Settings.System.SCREEN_BRIGHTNESS,
        "A060" to Settings.System.SCREEN_OFF_TIMEOUT, "A061" to Settings.System.TIME_12_24
    )
}
