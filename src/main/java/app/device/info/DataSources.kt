package app.device.info

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

/** Whether the app holds [permission]. */
internal fun Context.granted(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/** The failure of a value the app lacks the permission for (RE03). */
internal val denied = Result.Failure(DataParameterUnavailability.PermissionNotGranted)

/** The failure of a value this platform version no longer or not yet gives (RE02). */
internal val unsupported = Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)

/** Reads a value; a SecurityException from the platform becomes [denied]. */
internal fun read(value: () -> Any?): Result =
    try {
        // Values become strings first, e.g. true becomes "true". Null goes to toResult as null.
        value()?.toString().toResult()
    } catch (e: SecurityException) {
        // Only SecurityException maps to denied; any other exception reaches the caller.
        denied
    }

/** Reads settings keys with [get], each entry an identifier to its key, which names the value. */
internal fun Context.settings(get: (ContentResolver, String) -> String?, vararg entries: Pair<String, String>): List<DeviceData> =
    entries.map { (identifier, key) -> DeviceDataImpl(key, identifier, read { get(contentResolver, key) }) }
