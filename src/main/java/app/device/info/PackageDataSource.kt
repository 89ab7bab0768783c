package app.device.info

import android.content.Context

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

/**
 * PackageManager values: the app's package name (C013), its version name (A062), the package that
 * installed it (A063) and whether the device runs in safe mode (A064).
 */
class PackageDataSource(private val context: Context) : DeviceDataProvider {
    override fun collect(): List<DeviceData> {
        val manager = context.packageManager
        // C013 is always a Success taken from the Context. The installer name is null when no
        // store installed the app, for example with adb.
        return listOf(
            DeviceDataImpl("Package name", "C013", Result.Success(context.packageName)),
            DeviceDataImpl("Version name", "A062", read { manager.getPackageInfo(context.packageName, 0).versionName }),
            @Suppress("DEPRECATION")
            DeviceDataImpl("Installer package name", "A063", read { manager.getInstallerPackageName(context.packageName) }),
            DeviceDataImpl("Is safe mode", "A064", read { manager.isSafeMode })
        )
    }
}
