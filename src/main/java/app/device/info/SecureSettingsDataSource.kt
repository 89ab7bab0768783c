/*
 * Reads three Settings.Secure values by handing the settings helper Settings.Secure::getString and
 * pairs of EMV identifier and setting key; the helper returns the entries.
 */
package app.device.info

import android.content.Context
import android.provider.Settings

/**
 * Settings.Secure values: A051 ANDROID_ID, A052 ACCESSIBILITY_ENABLED and A053 DEFAULT_INPUT_METHOD.
 */
class SecureSettingsDataSource(private val context: Context) : DeviceDataProvider {
    override fun collect() = context.settings(
        Settings.Secure::getString,
        "A051" to Settings.Secure.ANDROID_ID, "A052" to Settings.Secure.ACCESSIBILITY_ENABLED,
        "A053" to Settings.Secure.DEFAULT_INPUT_METHOD
    )
}
