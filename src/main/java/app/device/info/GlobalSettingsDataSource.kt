package app.device.info

import android.content.Context
import android.provider.Settings

/**
 * Settings.Global values: A054 ADB_ENABLED, A055 AIRPLANE_MODE_ON, A056 AUTO_TIME and A057 DEVELOPMENT_SETTINGS_ENABLED.
 */
class GlobalSettingsDataSource(private val context: Context) : DeviceDataProvider {
    /**
     * Each value is named by its key, e.g. "adb_enabled" under A054, and is read as a string.
     */
    override fun collect() = context.settings(
        Settings.Global::getString,
        "A054" to Settings.Global.ADB_ENABLED, "A055" to Settings.Global.AIRPLANE_MODE_ON,
        "A056" to Settings.Global.AUTO_TIME, "A057" to Settings.Global.DEVELOPMENT_SETTINGS_ENABLED
    )
}
